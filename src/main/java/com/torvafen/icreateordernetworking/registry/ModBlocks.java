/*
 * Registers the mod's blocks plus one block item per block, and each block and its item share a
 * registry name. Two deferred registers are bound to the mod event bus. Each item supplier reads
 * its block holder with get(), which works because items are registered after blocks. The missile
 * thruster's light level follows its LIT block state property.
 */
package com.torvafen.icreateordernetworking.registry;

import com.torvafen.icreateordernetworking.blocks.MissileTagBlock;
import com.torvafen.icreateordernetworking.blocks.MissileThrusterBlock;
import com.torvafen.icreateordernetworking.blocks.NetworkStatisticsBlock;
import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlock;
import com.torvafen.icreateordernetworking.blocks.ScrapperBlock;
import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * This items register is separate from the one in ModItems, though both use the same
     * namespace, so both need their own register call.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("icreate_order_networking");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("icreate_order_networking");

    public static final DeferredBlock<TerminalLoggerBlock> TERMINAL_LOGGER = BLOCKS.register(
        "terminal_logger",
        () -> new TerminalLoggerBlock(BlockBehaviour.Properties.of().strength(3.0F), false)
    );
    /**
     * Shares the block's name, so block and item both resolve to
     * icreate_order_networking:terminal_logger.
     */
    public static final DeferredItem<BlockItem> TERMINAL_LOGGER_ITEM = ITEMS.register(
        "terminal_logger",
        () -> new BlockItem(TERMINAL_LOGGER.get(), new Item.Properties())
    );
    /**
     * Has the same strength as TERMINAL_LOGGER, and both blocks carry the TERMINAL_LOGGER block
     * entity type from ModBlockEntities.
     */
    public static final DeferredBlock<TerminalLoggerBlock> BRASS_TERMINAL_LOGGER = BLOCKS.register(
        "brass_terminal_logger",
        () -> new TerminalLoggerBlock(BlockBehaviour.Properties.of().strength(3.0F), true)
    );
    public static final DeferredItem<BlockItem> BRASS_TERMINAL_LOGGER_ITEM = ITEMS.register(
        "brass_terminal_logger",
        () -> new BlockItem(BRASS_TERMINAL_LOGGER.get(), new Item.Properties())
    );
    public static final DeferredBlock<NetworkStatisticsBlock> NETWORK_STATISTICS = BLOCKS.register(
        "network_statistics",
        () -> new NetworkStatisticsBlock(BlockBehaviour.Properties.of().strength(2.5F))
    );
    public static final DeferredItem<BlockItem> NETWORK_STATISTICS_ITEM = ITEMS.register(
        "network_statistics",
        () -> new BlockItem(NETWORK_STATISTICS.get(), new Item.Properties())
    );
    /**
     * strength with one argument sets hardness and blast resistance to the same value, here 3.
     */
    public static final DeferredBlock<OrderTerminalBlock> ORDER_TERMINAL = BLOCKS.register(
        "order_terminal",
        () -> new OrderTerminalBlock(BlockBehaviour.Properties.of().strength(3.0F))
    );
    public static final DeferredItem<BlockItem> ORDER_TERMINAL_ITEM = ITEMS.register(
        "order_terminal",
        () -> new BlockItem(ORDER_TERMINAL.get(), new Item.Properties())
    );
    public static final DeferredBlock<ScrapperBlock> SCRAPPER = BLOCKS.register(
        "scrapper",
        () -> new ScrapperBlock(BlockBehaviour.Properties.of().strength(2.5F))
    );
    public static final DeferredItem<BlockItem> SCRAPPER_ITEM = ITEMS.register(
        "scrapper",
        () -> new BlockItem(SCRAPPER.get(), new Item.Properties())
    );
    /**
     * The MISSILE_THRUSTER block reads its light from its state: 12 while LIT is true and 0
     * otherwise, so switching LIT alone changes the light it gives off.
     */
    public static final DeferredBlock<MissileThrusterBlock> MISSILE_THRUSTER = BLOCKS.register(
        "missile_thruster",
        () -> new MissileThrusterBlock(BlockBehaviour.Properties.of().strength(3.0F)
            .lightLevel(state -> state.getValue(MissileThrusterBlock.LIT) ? 12 : 0))
    );
    public static final DeferredItem<BlockItem> MISSILE_THRUSTER_ITEM = ITEMS.register(
        "missile_thruster",
        () -> new BlockItem(MISSILE_THRUSTER.get(), new Item.Properties())
    );
    public static final DeferredBlock<MissileTagBlock> MISSILE_TAG = BLOCKS.register(
        "missile_tag",
        () -> new MissileTagBlock(BlockBehaviour.Properties.of().strength(2.0F))
    );
    public static final DeferredItem<BlockItem> MISSILE_TAG_ITEM = ITEMS.register(
        "missile_tag",
        () -> new BlockItem(MISSILE_TAG.get(), new Item.Properties())
    );

    private ModBlocks() {
    }

    /**
     * Binds both registers; leaving out ITEMS would register these blocks with no item form.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }
}
