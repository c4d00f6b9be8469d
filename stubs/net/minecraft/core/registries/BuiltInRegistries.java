// Host stand-in: plain replacement for Minecraft's BuiltInRegistries; holds every registry made in this stand-in.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Each registry joins REGISTRY_LIST from its MappedRegistry constructor during static
 * initialisation, so the list must stay declared first. Block and item fall back to minecraft:air.
 */
public final class BuiltInRegistries {
    /** Host-only: every registry, in creation order; the host fires one RegisterEvent for each. */
    public static final List<Registry<?>> REGISTRY_LIST = new ArrayList<>();
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", "air"));
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", "air"));
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<MobEffect> MOB_EFFECT = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = new MappedRegistry<>(Registries.SOUND_EVENT);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}
}
