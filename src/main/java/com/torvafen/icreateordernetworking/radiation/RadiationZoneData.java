/*
 * Keeps the list of radiation zones for one level as saved data, so zones survive restarts. get
 * fetches or creates the single instance stored under a fixed name. load and save map each zone to
 * a compound holding the packed center position and the radius, inside a Zones list. add and
 * remove mark the data dirty so changes get written.
 */
package com.torvafen.icreateordernetworking.radiation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class RadiationZoneData extends SavedData {

    private static final String DATA_NAME = "icreate_order_networking_radiation_zones";
    private final List<Zone> zones = new ArrayList<>();

    /**
     * Repeated calls return the same instance for a level; a new empty one is created when nothing
     * is stored yet.
     */
    public static RadiationZoneData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RadiationZoneData::new, RadiationZoneData::load, DataFixTypes.LEVEL),
                DATA_NAME
        );
    }

    /**
     * A missing Zones tag gives an empty list; each entry passes through the Zone constructor, so
     * a stored radius of 0 comes back as 1.
     */
    public static RadiationZoneData load(CompoundTag tag, HolderLookup.Provider registries) {
        RadiationZoneData data = new RadiationZoneData();
        ListTag list = tag.getList("Zones", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag zone = list.getCompound(i);
            data.zones.add(new Zone(BlockPos.of(zone.getLong("Center")), zone.getInt("Radius")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Zone zone : zones) {
            CompoundTag saved = new CompoundTag();
            saved.putLong("Center", zone.center().asLong());
            saved.putInt("Radius", zone.radius());
            list.add(saved);
        }
        tag.put("Zones", list);
        return tag;
    }

    /**
     * Returns an unmodifiable snapshot, so callers can remove zones while looping over it but
     * cannot edit the list directly.
     */
    public List<Zone> zones() {
        return List.copyOf(zones);
    }

    public void add(BlockPos center, int radius) {
        zones.add(new Zone(center, radius));
        setDirty();
    }

    /**
     * Removes the first zone equal by record equality; the data is marked dirty only if something
     * was removed.
     */
    public void remove(Zone zone) {
        if (zones.remove(zone)) {
            setDirty();
        }
    }

    public record Zone(BlockPos center, int radius) {
        /**
         * Makes the center immutable and clamps the radius to at least 1, so a radius of -5
         * becomes 1.
         */
        public Zone {
            center = center.immutable();
            radius = Math.max(1, radius);
        }
    }
}
