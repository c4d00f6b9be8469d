// Host stand-in: plain replacement for the host's DataComponents; only the components this mod names.
package net.minecraft.core.component;

public final class DataComponents {
    private DataComponents() {}
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            net.minecraft.world.item.component.CustomData::copyTag, tag -> net.minecraft.world.item.component.CustomData.of((net.minecraft.nbt.CompoundTag) tag));
}
