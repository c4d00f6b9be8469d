package com.torvafen.icreateordernetworking.logistics;

import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlockEntity;
import com.torvafen.icreateordernetworking.compat.CreateStockLinkCompat;
import com.torvafen.icreateordernetworking.compat.FTBTeamsCompat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class StockLinkBindingData extends SavedData {
    private static final String DATA_NAME = "icreate_order_networking_stock_link_bindings";

    private final Map<Key, Binding> bindings = new LinkedHashMap<>();

    public record Binding(String dimension, long packedPosition, UUID createNetworkId, UUID factoryId,
                          UUID factoryOwnerId, UUID factoryTeamId) {}
    private record Key(String dimension, long packedPosition) {}

    public static StockLinkBindingData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(
                        StockLinkBindingData::new,
                        StockLinkBindingData::load), DATA_NAME);
    }

    public boolean bind(ServerLevel level, BlockPos stockLinkPos, UUID actorId,
                        OrderTerminalBlockEntity terminal) {
        if (!validContext(level, stockLinkPos, actorId) || terminal == null
                || !terminal.canAccessFactory(actorId) || !terminal.isConfigured()) return false;
        UUID networkId = CreateStockLinkCompat.networkIdAt(level, stockLinkPos);
        UUID factoryId = terminal.getFactoryId();
        UUID ownerId = terminal.getFactoryOwnerId();
        UUID teamId = terminal.getFactoryPartyTeamId();
        if (networkId == null || factoryId == null || ownerId == null) return false;
        if (teamId != null) {
            UUID actorTeam = FTBTeamsCompat.partyTeamId(actorId).orElse(null);
            UUID ownerTeam = FTBTeamsCompat.partyTeamId(ownerId).orElse(null);
            if (!teamId.equals(actorTeam) || !teamId.equals(ownerTeam)) return false;
        } else if (!ownerId.equals(actorId)) {
            return false;
        }

        Key key = key(level, stockLinkPos);
        bindings.put(key, new Binding(key.dimension(), key.packedPosition(), networkId,
                factoryId, ownerId, teamId));
        setDirty();
        return true;
    }

    public Binding authorizedBinding(ServerLevel level, BlockPos stockLinkPos, UUID actorId) {
        if (!validContext(level, stockLinkPos, actorId)) return null;
        Key key = key(level, stockLinkPos);
        Binding binding = bindings.get(key);
        if (binding == null || !binding.createNetworkId()
                .equals(CreateStockLinkCompat.networkIdAt(level, stockLinkPos))) return null;
        if (binding.factoryTeamId() == null) {
            return binding.factoryOwnerId().equals(actorId) ? binding : null;
        }
        UUID actorTeam = FTBTeamsCompat.partyTeamId(actorId).orElse(null);
        UUID ownerTeam = FTBTeamsCompat.partyTeamId(binding.factoryOwnerId()).orElse(null);
        return binding.factoryTeamId().equals(actorTeam)
                && binding.factoryTeamId().equals(ownerTeam) ? binding : null;
    }

    public boolean unbind(ServerLevel level, BlockPos stockLinkPos, UUID actorId,
                          OrderTerminalBlockEntity terminal) {
        if (!validContext(level, stockLinkPos, actorId) || terminal == null
                || !terminal.canAccessFactory(actorId)) return false;
        Key key = key(level, stockLinkPos);
        Binding binding = bindings.get(key);
        if (binding == null || !binding.factoryId().equals(terminal.getFactoryId())) return false;
        bindings.remove(key);
        setDirty();
        return true;
    }

    private static boolean validContext(ServerLevel level, BlockPos pos, UUID actorId) {
        return level != null && pos != null && actorId != null && level.getServer().isSameThread()
                && level.hasChunkAt(pos)
                && CreateStockLinkCompat.networkIdAt(level, pos) != null;
    }

    private static Key key(ServerLevel level, BlockPos pos) {
        return new Key(level.dimension().location().toString(), pos.asLong());
    }

    public static StockLinkBindingData load(CompoundTag tag, HolderLookup.Provider registries) {
        StockLinkBindingData data = new StockLinkBindingData();
        ListTag rows = tag.getList("Bindings", Tag.TAG_COMPOUND);
        for (int i = 0; i < rows.size(); i++) {
            CompoundTag row = rows.getCompound(i);
            try {
                String dimension = row.getString("Dimension");
                long position = row.getLong("Position");
                UUID network = UUID.fromString(row.getString("CreateNetwork"));
                UUID factory = UUID.fromString(row.getString("Factory"));
                UUID owner = UUID.fromString(row.getString("Owner"));
                UUID team = row.contains("Team") ? UUID.fromString(row.getString("Team")) : null;
                if (dimension.isBlank() || dimension.length() > 256
                        || data.bindings.containsKey(new Key(dimension, position))) continue;
                Key key = new Key(dimension, position);
                data.bindings.put(key, new Binding(dimension, position, network, factory, owner, team));
            } catch (RuntimeException ignored) {
                // Skip malformed rows.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag rows = new ListTag();
        for (Binding binding : bindings.values()) {
            CompoundTag row = new CompoundTag();
            row.putString("Dimension", binding.dimension());
            row.putLong("Position", binding.packedPosition());
            row.putString("CreateNetwork", binding.createNetworkId().toString());
            row.putString("Factory", binding.factoryId().toString());
            row.putString("Owner", binding.factoryOwnerId().toString());
            if (binding.factoryTeamId() != null) row.putString("Team", binding.factoryTeamId().toString());
            rows.add(row);
        }
        tag.put("Bindings", rows);
        return tag;
    }
}
