/*
 * Keeps the server's orders and delivery receipts in one world-save record, read from and written
 * to NBT. Automated deliveries move through steps in a fixed order: reserveDelivery stores an
 * unapplied receipt that holds part of an order's remaining count, applyAutomatedDeliveryProgress
 * (or OrderService.recordAutomatedFulfilment with markAutomatedProgressApplied) adds the count to
 * the order and sets a marker, and markDeliveryProgressApplied finalizes the receipt and drops the
 * marker. Manual deliveries are only recorded by id. Orders are held as mutable objects, so code
 * that changes one must call changed() to mark the data for saving.
 */
package com.torvafen.icreateordernetworking.orders;

import com.torvafen.icreateordernetworking.delivery.DeliveryRoute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class OrderData extends SavedData {
    private static final String DATA_NAME = "icreate_order_networking_orders";

    private final Map<UUID, Order> orders = new LinkedHashMap<>();
    /**
     * Keyed by delivery or transaction id; LinkedHashMap keeps insertion order, so save and
     * pendingAutomatedDeliveries list receipts in the order they were recorded.
     */
    private final Map<UUID, DeliveryReceipt> processedDeliveries = new LinkedHashMap<>();
    /**
     * Transaction ids whose count is already in an order while the receipt is still unfinalized; a
     * repeated apply then succeeds without counting twice, and pendingDeliveryCountForOrder does
     * not reserve that count again.
     */
    private final Set<UUID> appliedAutomatedProgress = new LinkedHashSet<>();

    /**
     * Always reads from the overworld's data storage, so every dimension shares one instance,
     * created empty or loaded from the save on first use.
     */
    public static OrderData get(ServerLevel level) {
        var overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(OrderData::new, OrderData::load), DATA_NAME);
    }

    /**
     * Each list entry is parsed on its own: a malformed or invalid entry is dropped while the rest
     * still load, and for a duplicate id the first entry wins.
     */
    public static OrderData load(CompoundTag tag, HolderLookup.Provider registries) {
        OrderData data = new OrderData();
        var list = tag.getList("Orders", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var orderTag = list.getCompound(i);
            try {
                UUID id = UUID.fromString(orderTag.getString("Id"));
                UUID owner = UUID.fromString(orderTag.getString("Owner"));
                ResourceLocation item = ResourceLocation.parse(orderTag.getString("Item"));
                int requested = orderTag.getInt("Requested");
                int fulfilled = orderTag.getInt("Fulfilled");
                int reward = orderTag.getInt("Reward");
                // Absent optional tags become null, matching save, which writes them only when
                // set.
                UUID claimant = orderTag.contains("ClaimedBy") ? UUID.fromString(orderTag.getString("ClaimedBy")) : null;
                OrderStatus status = OrderStatus.valueOf(orderTag.getString("Status"));
                String teamKey = orderTag.contains("OwnerTeam") ? orderTag.getString("OwnerTeam") : null;

                if (isValidLoadedOrder(requested, fulfilled, reward, claimant, status) && !data.orders.containsKey(id)) {
                    data.orders.put(id, new Order(
                            id,
                            owner,
                            orderTag.getString("OwnerName"),
                            item,
                            requested,
                            fulfilled,
                            reward,
                            claimant,
                            status,
                            orderTag.getLong("CreatedAt"),
                            teamKey
                    ));
                }
            } catch (RuntimeException ignored) {
                // Keep the remaining valid data instead of rejecting an entire world save.
            }
        }
        var receipts = tag.getList("ProcessedDeliveries", Tag.TAG_COMPOUND);
        for (int i = 0; i < receipts.size(); i++) {
            var receipt = receipts.getCompound(i);
            try {
                UUID deliveryId = UUID.fromString(receipt.getString("Id"));
                UUID orderId = receipt.contains("Order") ? UUID.fromString(receipt.getString("Order")) : new UUID(0L, 0L);
                // A missing Route falls back to MANUAL, and a missing ProgressApplied counts as
                // applied.
                DeliveryRoute route = receipt.contains("Route")
                        ? DeliveryRoute.valueOf(receipt.getString("Route"))
                        : DeliveryRoute.MANUAL;
                UUID claimant = receipt.contains("Claimant") ? UUID.fromString(receipt.getString("Claimant")) : null;
                int count = receipt.contains("Count") ? receipt.getInt("Count") : 0;
                boolean applied = !receipt.contains("ProgressApplied")
                        || receipt.getBoolean("ProgressApplied");
                // Manual receipts must have no claimant, a zero count and be applied; automated
                // ones need a claimant and a count from 1 to MAX_ORDER_COUNT, so an automated
                // receipt with count 0 or 5000 is dropped.
                boolean validReceipt = route == DeliveryRoute.MANUAL
                        ? claimant == null && count == 0 && applied
                        : (claimant != null && count >= 1 && count <= OrderService.MAX_ORDER_COUNT);
                if (validReceipt && !data.processedDeliveries.containsKey(deliveryId)) {
                    DeliveryReceipt loaded = new DeliveryReceipt(orderId, route, claimant, count, applied);
                    data.processedDeliveries.put(deliveryId, loaded);
                }
            } catch (RuntimeException ignored) {
                // Invalid receipt shape cannot be trusted for progress accounting.
            }
        }
        // A marker that does not parse as a UUID is skipped and the rest are kept.
        var appliedProgress = tag.getList("AppliedAutomatedProgress", Tag.TAG_STRING);
        for (int i = 0; i < appliedProgress.size(); i++) {
            try {
                data.appliedAutomatedProgress.add(UUID.fromString(appliedProgress.getString(i)));
            } catch (IllegalArgumentException ignored) {
                // Invalid marker data cannot unambiguously identify a completed transaction.
            }
        }
        // A marker only means something for a receipt that exists and is not yet finalized; other
        // markers are removed and the data marked dirty so the trimmed list is saved.
        boolean cleanedMarkers = data.appliedAutomatedProgress.removeIf(transactionId -> {
            DeliveryReceipt storedReceipt = data.processedDeliveries.get(transactionId);
            return storedReceipt == null || storedReceipt.progressApplied();
        });
        if (cleanedMarkers) {
            data.setDirty();
        }
        return data;
    }

    /**
     * Checks stored counts against the limits OrderService enforces and that the status agrees
     * with them: OPEN with fulfilled 3 is rejected, IN_PROGRESS with fulfilled equal to requested
     * is rejected, and CANCELLED passes any in-range counts.
     */
    private static boolean isValidLoadedOrder(
            int requested,
            int fulfilled,
            int reward,
            UUID claimant,
            OrderStatus status
    ) {
        if (requested < 1
                || requested > OrderService.MAX_ORDER_COUNT
                || fulfilled < 0
                || fulfilled > requested
                || reward < 0
                || reward > OrderService.MAX_REWARD_PER_ITEM
                || status == null) {
            return false;
        }
        return switch (status) {
            case OPEN -> fulfilled == 0 && claimant == null;
            case IN_PROGRESS -> fulfilled < requested && claimant != null;
            case COMPLETED -> fulfilled == requested;
            case CANCELLED -> true;
        };
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        for (Order order : orders.values()) {
            var orderTag = new CompoundTag();
            orderTag.putString("Id", order.id().toString());
            orderTag.putString("Owner", order.ownerId().toString());
            orderTag.putString("OwnerName", order.ownerName());
            orderTag.putString("Item", order.itemId().toString());
            orderTag.putInt("Requested", order.requestedCount());
            orderTag.putInt("Fulfilled", order.fulfilledCount());
            orderTag.putInt("Reward", order.rewardPerItem());
            // ClaimedBy, OwnerTeam and Claimant are written only when non-null, which is what the
            // contains checks in load expect.
            if (order.claimedBy() != null) orderTag.putString("ClaimedBy", order.claimedBy().toString());
            orderTag.putString("Status", order.status().name());
            orderTag.putLong("CreatedAt", order.createdAt());
            if (order.ownerTeamKey() != null) orderTag.putString("OwnerTeam", order.ownerTeamKey());
            list.add(orderTag);
        }
        tag.put("Orders", list);
        var receipts = new ListTag();
        for (var entry : processedDeliveries.entrySet()) {
            DeliveryReceipt value = entry.getValue();
            var saved = new CompoundTag();
            saved.putString("Id", entry.getKey().toString());
            saved.putString("Order", value.orderId().toString());
            saved.putString("Route", value.route().name());
            if (value.claimantId() != null) saved.putString("Claimant", value.claimantId().toString());
            saved.putInt("Count", value.count());
            saved.putBoolean("ProgressApplied", value.progressApplied());
            receipts.add(saved);
        }
        tag.put("ProcessedDeliveries", receipts);
        var appliedProgress = new ListTag();
        for (UUID transactionId : appliedAutomatedProgress) {
            appliedProgress.add(StringTag.valueOf(transactionId.toString()));
        }
        tag.put("AppliedAutomatedProgress", appliedProgress);
        return tag;
    }

    /**
     * Returns a copy, so callers may iterate while orders are added.
     */
    public Collection<Order> all() { return new ArrayList<>(orders.values()); }

    public Order find(UUID id) { return orders.get(id); }

    public DeliveryReceipt deliveryReceipt(UUID id) { return processedDeliveries.get(id); }

    /**
     * Snapshot of automated receipts that are not finalized, in insertion order, including ones
     * whose marker is already set; the returned map cannot be modified.
     */
    public Map<UUID, DeliveryReceipt> pendingAutomatedDeliveries() {
        Map<UUID, DeliveryReceipt> pending = new LinkedHashMap<>();
        processedDeliveries.forEach((transactionId, receipt) -> {
            if (receipt.route() != DeliveryRoute.MANUAL && !receipt.progressApplied()) {
                pending.put(transactionId, receipt);
            }
        });
        return Collections.unmodifiableMap(pending);
    }

    public boolean hasProcessedDelivery(UUID id) {
        return processedDeliveries.containsKey(id);
    }

    /**
     * True while any receipt for the order, manual or automated, is not finalized; a marked but
     * unfinalized receipt still counts, and cancel uses this to refuse.
     */
    public boolean hasPendingDeliveryForOrder(UUID orderId) {
        if (orderId == null) {
            return false;
        }
        return processedDeliveries.values().stream()
                .anyMatch(receipt -> orderId.equals(receipt.orderId()) && !receipt.progressApplied());
    }

    /**
     * Sums automated reservations still holding part of the order, skipping finalized receipts,
     * zero-count receipts, the excluded transaction and marked ones, whose count is already in the
     * order's fulfilled total. Example: unfinalized receipts of 5 and 3 with the 3 marked give 5.
     */
    public long pendingDeliveryCountForOrder(UUID orderId, UUID excludingTransactionId) {
        if (orderId == null) {
            return 0L;
        }
        long reserved = 0L;
        for (var entry : processedDeliveries.entrySet()) {
            UUID transactionId = entry.getKey();
            DeliveryReceipt receipt = entry.getValue();
            if (!orderId.equals(receipt.orderId())
                    || receipt.progressApplied()
                    || receipt.count() < 1
                    || transactionId.equals(excludingTransactionId)
                    || appliedAutomatedProgress.contains(transactionId)) {
                continue;
            }
            // Saturates at Long.MAX_VALUE instead of wrapping to a negative total.
            if (Long.MAX_VALUE - reserved < receipt.count()) {
                return Long.MAX_VALUE;
            }
            reserved += receipt.count();
        }
        return reserved;
    }

    public boolean hasAppliedAutomatedProgress(UUID transactionId) {
        return appliedAutomatedProgress.contains(transactionId);
    }

    /**
     * Returns true without change when the marker is already set, so a retry does not add the
     * count twice. Otherwise the receipt must be an unfinalized automated reservation whose
     * claimant still holds an active order and whose count fits in remainingCount; the order is
     * then advanced and the marker set together.
     */
    public boolean applyAutomatedDeliveryProgress(UUID transactionId) {
        if (transactionId == null) return false;
        if (appliedAutomatedProgress.contains(transactionId)) return true;
        DeliveryReceipt receipt = processedDeliveries.get(transactionId);
        if (receipt == null
                || receipt.progressApplied()
                || receipt.route() == DeliveryRoute.MANUAL
                || receipt.count() < 1
                || receipt.claimantId() == null) return false;
        Order order = orders.get(receipt.orderId());
        if (order == null
                || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)
                || !receipt.claimantId().equals(order.claimedBy())
                || receipt.count() > order.remainingCount()) {
            return false;
        }
        order.fulfil(receipt.count());
        appliedAutomatedProgress.add(transactionId);
        setDirty();
        return true;
    }

    /**
     * Only sets the marker, for callers that advanced the order themselves; dirty only when the id
     * was not marked yet.
     */
    public void markAutomatedProgressApplied(UUID transactionId) {
        if (transactionId != null && appliedAutomatedProgress.add(transactionId)) {
            setDirty();
        }
    }

    /**
     * Accepts only MANUAL routes and returns false for an id already recorded.
     */
    public boolean recordDelivery(UUID deliveryId, UUID orderId, DeliveryRoute route) {
        if (deliveryId == null
                || orderId == null
                || route != DeliveryRoute.MANUAL
                || processedDeliveries.containsKey(deliveryId)) {
            return false;
        }
        processedDeliveries.put(deliveryId, new DeliveryReceipt(orderId, route));
        setDirty();
        return true;
    }

    /**
     * Reserves count items of an active order for an automated delivery by its claimant. The count
     * must fit in what is left after other reservations: remaining 10 with 6 reserved allows at
     * most 4, so count 5 is refused.
     */
    public boolean reserveDelivery(UUID deliveryId, UUID orderId, DeliveryRoute route,
                                   UUID claimantId, int count) {
        if (deliveryId == null
                || orderId == null
                || route == null
                || route == DeliveryRoute.MANUAL
                || claimantId == null
                || count < 1
                || count > OrderService.MAX_ORDER_COUNT
                || processedDeliveries.containsKey(deliveryId)) {
            return false;
        }
        Order order = orders.get(orderId);
        if (order == null
                || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)
                || !claimantId.equals(order.claimedBy())
                || count > order.remainingCount() - pendingDeliveryCountForOrder(orderId, null)) {
            return false;
        }
        processedDeliveries.put(deliveryId, new DeliveryReceipt(orderId, route, claimantId, count, false));
        setDirty();
        return true;
    }

    /**
     * Returns true whenever the receipt exists, even if it was already finalized and unmarked;
     * dirty only when something changed.
     */
    public boolean markDeliveryProgressApplied(UUID deliveryId) {
        DeliveryReceipt receipt = processedDeliveries.get(deliveryId);
        if (receipt == null) return false;
        boolean changed = false;
        if (!receipt.progressApplied()) {
            processedDeliveries.put(deliveryId, receipt.finalized());
            changed = true;
        }
        // The finalized receipt now records the applied progress, so the marker is no longer
        // needed; load removes such markers the same way.
        changed |= appliedAutomatedProgress.remove(deliveryId);
        if (changed) setDirty();
        return true;
    }

    /**
     * Dropping the receipt also releases any count it reserved in pendingDeliveryCountForOrder.
     */
    public void forgetDelivery(UUID deliveryId) {
        if (processedDeliveries.remove(deliveryId) != null) setDirty();
    }

    /**
     * OrderService adds orders here and, after changing an Order in place, calls changed() so the
     * world save writes it.
     */
    void add(Order order) { orders.put(order.id(), order); setDirty(); }
    void changed() { setDirty(); }
}
