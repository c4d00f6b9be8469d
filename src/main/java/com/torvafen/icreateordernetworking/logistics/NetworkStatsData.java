/*
 * Persists transfer statistics as world saved data held by the overworld. For each owner, factory
 * and team it keeps running input, output and rejection totals, plus a ring of recent transfer
 * events. record updates the totals, appends an event and marks the data dirty so that save writes
 * it out; load rebuilds the maps and the ring from NBT and skips damaged rows. Every totals map
 * and the ring has a fixed cap, kept by dropping the oldest entry. The snapshot methods read one
 * id's totals together with its matching recent events.
 */
package com.torvafen.icreateordernetworking.logistics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Movement aggregates per owner, factory and team with a bounded persisted audit ring. */
public final class NetworkStatsData extends SavedData {
    /**
     * The saved-data name the game stores this data under; changing it leaves data saved under the
     * old name unread.
     */
    private static final String DATA_NAME = "icreate_order_networking_stats";
    /**
     * Bounds on retained events and on distinct ids per counter kind; once a bound is reached, the
     * oldest entry makes room for the new one.
     */
    private static final int MAX_RECENT_EVENTS = 256;
    private static final int MAX_OWNER_COUNTERS = 512;
    private static final int MAX_FACTORY_COUNTERS = 1024;
    private static final int MAX_TEAM_COUNTERS = 512;

    /**
     * Insertion order is what updateTotals uses to pick the entry to evict, and it is also the
     * order save writes rows in.
     */
    private final Map<UUID, Totals> totalsByOwner = new LinkedHashMap<>();
    private final Map<UUID, Totals> totalsByFactory = new LinkedHashMap<>();
    private final Map<UUID, Totals> totalsByTeam = new LinkedHashMap<>();
    /**
     * The oldest event sits at the head and the newest at the tail.
     */
    private final Deque<TransferEvent> recentEvents = new ArrayDeque<>();

    public static NetworkStatsData get(ServerLevel level) {
        // Always resolved through the overworld, so every dimension shares one instance.
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(NetworkStatsData::new, NetworkStatsData::load), DATA_NAME);
    }

    public static NetworkStatsData load(CompoundTag tag, HolderLookup.Provider registries) {
        NetworkStatsData data = new NetworkStatsData();
        // A map stops filling once its cap is reached, so saved rows beyond the cap are dropped in
        // list order.
        loadTotals(tag.getList("OwnerTotals", Tag.TAG_COMPOUND), data.totalsByOwner, MAX_OWNER_COUNTERS, "Owner");
        loadTotals(tag.getList("FactoryTotals", Tag.TAG_COMPOUND), data.totalsByFactory, MAX_FACTORY_COUNTERS, "Factory");
        loadTotals(tag.getList("TeamTotals", Tag.TAG_COMPOUND), data.totalsByTeam, MAX_TEAM_COUNTERS, "Team");
        ListTag events = tag.getList("RecentEvents", Tag.TAG_COMPOUND);
        // Only the last MAX_RECENT_EVENTS rows are read; with 300 saved rows, reading starts at
        // index 44.
        int start = Math.max(0, events.size() - MAX_RECENT_EVENTS);
        for (int i = start; i < events.size(); i++) {
            CompoundTag row = events.getCompound(i);
            try {
                // A malformed UUID, resource location or type name throws and drops only this row.
                // Owner is required, Factory and Team may be absent, and count and timestamp are
                // clamped at zero.
                data.recentEvents.addLast(new TransferEvent(
                        UUID.fromString(row.getString("Owner")), readUuid(row, "Factory"), readUuid(row, "Team"),
                        ResourceLocation.parse(row.getString("Dimension")),
                        BlockPos.of(row.getLong("Position")), ResourceLocation.parse(row.getString("Item")),
                        EventType.valueOf(row.getString("Type")), Math.max(0, row.getInt("Count")),
                        Math.max(0L, row.getLong("Timestamp")), safeDetail(row.getString("Detail"))));
            } catch (RuntimeException ignored) {
                // Skip a single damaged audit row without discarding the rest.
            }
        }
        return data;
    }

    private static void loadTotals(
            ListTag list, Map<UUID, Totals> target, int cap, String idKey
    ) {
        for (int i = 0; i < list.size() && target.size() < cap; i++) {
            CompoundTag row = list.getCompound(i);
            try {
                // Negative saved totals are clamped to zero. A duplicate id overwrites the earlier
                // row without growing the map.
                target.put(UUID.fromString(row.getString(idKey)), new Totals(
                        Math.max(0L, row.getLong("Input")),
                        Math.max(0L, row.getLong("Output")),
                        Math.max(0L, row.getLong("Rejected"))));
            } catch (IllegalArgumentException ignored) {
                // A corrupt id must not discard other valid aggregates.
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Rows are written in map insertion order, so the eviction order survives a reload.
        saveTotals(tag, "OwnerTotals", totalsByOwner, "Owner");
        saveTotals(tag, "FactoryTotals", totalsByFactory, "Factory");
        saveTotals(tag, "TeamTotals", totalsByTeam, "Team");
        ListTag events = new ListTag();
        for (TransferEvent event : recentEvents) {
            CompoundTag row = new CompoundTag();
            row.putString("Owner", event.ownerId().toString());
            // A null factory or team id leaves the key out instead of writing a placeholder.
            putUuid(row, "Factory", event.factoryId());
            putUuid(row, "Team", event.teamId());
            row.putString("Dimension", event.dimension().toString());
            row.putLong("Position", event.position().asLong());
            row.putString("Item", event.itemId().toString());
            row.putString("Type", event.type().name());
            row.putInt("Count", event.count());
            row.putLong("Timestamp", event.timestamp());
            row.putString("Detail", event.detail());
            events.add(row);
        }
        tag.put("RecentEvents", events);
        return tag;
    }

    private static void saveTotals(
            CompoundTag tag, String listKey, Map<UUID, Totals> source, String idKey
    ) {
        ListTag list = new ListTag();
        source.forEach((id, totals) -> {
            CompoundTag row = new CompoundTag();
            row.putString(idKey, id.toString());
            row.putLong("Input", totals.inputItems());
            row.putLong("Output", totals.outputItems());
            row.putLong("Rejected", totals.rejectedTransfers());
            list.add(row);
        });
        tag.put(listKey, list);
    }

    public void record(
            ServerLevel level, UUID ownerId, BlockPos position, ResourceLocation itemId,
            EventType type, int count, String detail
    ) {
        // The owner-only form updates no factory or team totals and stores null ids on the event.
        record(level, ownerId, null, null, position, itemId, type, count, detail);
    }

    public void record(
            ServerLevel level,
            UUID ownerId,
            UUID factoryId,
            UUID teamId,
            BlockPos position,
            ResourceLocation itemId,
            EventType type,
            int count,
            String detail
    ) {
        // A missing argument or a count below 1 records nothing and does not mark the data dirty.
        if (level == null || ownerId == null || position == null || itemId == null || type == null || count < 1) {
            return;
        }
        // Owner totals are updated on every call; factory and team totals only when their ids are
        // given.
        updateTotals(totalsByOwner, ownerId, MAX_OWNER_COUNTERS, type, count);
        if (factoryId != null) {
            updateTotals(totalsByFactory, factoryId, MAX_FACTORY_COUNTERS, type, count);
        }
        if (teamId != null) {
            updateTotals(totalsByTeam, teamId, MAX_TEAM_COUNTERS, type, count);
        }
        // The timestamp is the level's game time in ticks, and the dimension is stored as the
        // level key's location.
        recentEvents.addLast(new TransferEvent(
                ownerId, factoryId, teamId, level.dimension().location(), position.immutable(), itemId,
                type, count, level.getGameTime(), safeDetail(detail)));
        // Trimming from the head keeps only the MAX_RECENT_EVENTS newest events.
        while (recentEvents.size() > MAX_RECENT_EVENTS) {
            recentEvents.removeFirst();
        }
        // Without setDirty the change would not be written on the next save.
        setDirty();
    }

    private static void updateTotals(
            Map<UUID, Totals> map,
            UUID id,
            int cap,
            EventType type,
            int count
    ) {
        Totals totals = map.get(id);
        if (totals == null) {
            // Evict the oldest entry to stay within the cap.
            if (map.size() >= cap) {
                // Removes the first key in iteration order, the earliest-inserted id still
                // present. Updating an existing id does not move it, so a busy id can still be
                // evicted. Example: with cap 512 full, a 513th distinct id removes the first one.
                map.remove(map.keySet().iterator().next());
            }
            totals = new Totals(0L, 0L, 0L);
        }
        // Totals is immutable, so each update builds a replacement record.
        totals = switch (type) {
            case INPUT -> new Totals(
                    saturatedAdd(totals.inputItems(), count), totals.outputItems(), totals.rejectedTransfers());
            case OUTPUT -> new Totals(
                    totals.inputItems(), saturatedAdd(totals.outputItems(), count), totals.rejectedTransfers());
            // A rejection counts once per event whatever its count; REJECTED with count 5 adds 1.
            case REJECTED -> new Totals(
                    totals.inputItems(), totals.outputItems(), saturatedAdd(totals.rejectedTransfers(), 1));
        };
        map.put(id, totals);
    }

    public Snapshot snapshot(UUID ownerId) {
        return snapshotMatching(ownerId, null, null);
    }

    public Snapshot snapshotFactory(UUID factoryId) {
        return snapshotMatching(null, factoryId, null);
    }

    public Snapshot snapshotTeam(UUID teamId) {
        return snapshotMatching(null, null, teamId);
    }

    private Snapshot snapshotMatching(UUID ownerId, UUID factoryId, UUID teamId) {
        // Only one id is used, chosen in the order owner, factory, team; an unknown id gives zero
        // totals.
        Totals totals = ownerId != null ? totalsByOwner.get(ownerId)
                : factoryId != null ? totalsByFactory.get(factoryId)
                : teamId != null ? totalsByTeam.get(teamId) : null;
        List<TransferEvent> events = new ArrayList<>();
        for (TransferEvent event : recentEvents) {
            // Events are filtered with the same precedence, so with every id null nothing matches.
            boolean matches = ownerId != null ? ownerId.equals(event.ownerId())
                    : factoryId != null ? factoryId.equals(event.factoryId())
                    : teamId != null && teamId.equals(event.teamId());
            if (matches) events.add(event);
        }
        // The events come out oldest first in a list that cannot be modified.
        return new Snapshot(
                totals == null ? 0L : totals.inputItems(),
                totals == null ? 0L : totals.outputItems(),
                totals == null ? 0L : totals.rejectedTransfers(), List.copyOf(events));
    }

    private static long saturatedAdd(long value, int amount) {
        // Clamps at Long.MAX_VALUE instead of wrapping; with value at MAX minus 3 and amount 5,
        // the result is MAX. Callers pass only positive amounts.
        return value > Long.MAX_VALUE - amount ? Long.MAX_VALUE : value + amount;
    }

    private static String safeDetail(String detail) {
        // Null or blank detail becomes "Transfer", and text longer than 100 characters is cut to
        // its first 100.
        if (detail == null || detail.isBlank()) return "Transfer";
        return detail.length() > 100 ? detail.substring(0, 100) : detail;
    }

    private static void putUuid(CompoundTag tag, String key, UUID value) {
        // A null id writes no key, which readUuid turns back into null.
        if (value != null) tag.putString(key, value.toString());
    }

    private static UUID readUuid(CompoundTag tag, String key) {
        // A key holding malformed text throws IllegalArgumentException, which load's row handler
        // catches.
        return tag.contains(key) ? UUID.fromString(tag.getString(key)) : null;
    }

    private record Totals(long inputItems, long outputItems, long rejectedTransfers) {
    }

    public enum EventType { INPUT, OUTPUT, REJECTED }

    public record TransferEvent(
            UUID ownerId, UUID factoryId, UUID teamId, ResourceLocation dimension,
            BlockPos position, ResourceLocation itemId,
            EventType type, int count, long timestamp, String detail
    ) {
    }

    public record Snapshot(
            long totalInputItems, long totalOutputItems, long rejectedTransfers,
            List<TransferEvent> recentEvents
    ) {
    }
}
