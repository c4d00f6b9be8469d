// Host stand-in: plain replacement for Minecraft's Blocks; plain blocks under the names this mod uses (only ponder scenes place most of them); the redstone block gives a full signal.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every entry but the redstone block is a bare Block without properties or behaviour, so chests
 * store nothing and hoppers, furnaces and fire do nothing, unlike the game's own classes.
 */
public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block ANVIL = register("anvil");
    public static final Block BARREL = register("barrel");
    public static final Block BRICKS = register("bricks");
    public static final Block CHEST = register("chest");
    public static final Block COMPARATOR = register("comparator");
    public static final Block COPPER_BLOCK = register("copper_block");
    public static final Block FIRE = register("fire");
    public static final Block FURNACE = register("furnace");
    public static final Block GOLD_BLOCK = register("gold_block");
    public static final Block HOPPER = register("hopper");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block LAVA_CAULDRON = register("lava_cauldron");
    public static final Block LECTERN = register("lectern");
    public static final Block OAK_SIGN = register("oak_sign");
    public static final Block OBSERVER = register("observer");
    public static final Block RAIL = register("rail");
    public static final Block RAW_IRON_BLOCK = register("raw_iron_block");
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()) {
        @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
    });
    public static final Block REDSTONE_LAMP = register("redstone_lamp");
    public static final Block WATER_CAULDRON = register("water_cauldron");
    public static final Block WHITE_BANNER = register("white_banner");

    private Blocks() {}

    /** Registers the block and, except for air, its block item under the same name, as the game does. */
    private static Block register(String name) { return register(name, new Block(BlockBehaviour.Properties.of())); }

    private static Block register(String name, Block made) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, made);
        // Fire and the two cauldrons get block items here too, though the game gives them none.
        if (!name.equals("air")) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }
}
