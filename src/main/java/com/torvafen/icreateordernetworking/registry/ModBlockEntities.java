/*
 * Declares the mod's block entity types in a deferred register and attaches that register to the
 * mod event bus. Each type is built lazily from a constructor reference and the blocks allowed to
 * carry it, which are read from ModBlocks holders. This means the suppliers depend on the
 * ModBlocks registers being bound as well.
 */
package com.torvafen.icreateordernetworking.registry;

import com.torvafen.icreateordernetworking.blocks.MissileTagBlockEntity;
import com.torvafen.icreateordernetworking.blocks.NetworkStatisticsBlockEntity;
import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlockEntity;
import com.torvafen.icreateordernetworking.blocks.ScrapperBlockEntity;
import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Names here get the mod namespace, so order_terminal becomes
     * icreate_order_networking:order_terminal.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "icreate_order_networking");

    /**
     * Both logger blocks are listed, so either one placed in the world gets a
     * TerminalLoggerBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TerminalLoggerBlockEntity>> TERMINAL_LOGGER = BLOCK_ENTITIES.register(
        "terminal_logger",
        () -> BlockEntityType.Builder.of(
            TerminalLoggerBlockEntity::new,
            ModBlocks.TERMINAL_LOGGER.get(),
            ModBlocks.BRASS_TERMINAL_LOGGER.get()
        ).build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NetworkStatisticsBlockEntity>> NETWORK_STATISTICS = BLOCK_ENTITIES.register(
        "network_statistics",
        () -> BlockEntityType.Builder.of(
            NetworkStatisticsBlockEntity::new,
            ModBlocks.NETWORK_STATISTICS.get()
        ).build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrderTerminalBlockEntity>> ORDER_TERMINAL = BLOCK_ENTITIES.register(
        "order_terminal",
        () -> BlockEntityType.Builder.of(
            OrderTerminalBlockEntity::new,
            ModBlocks.ORDER_TERMINAL.get()
        ).build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ScrapperBlockEntity>> SCRAPPER = BLOCK_ENTITIES.register(
        "scrapper",
        () -> BlockEntityType.Builder.of(ScrapperBlockEntity::new, ModBlocks.SCRAPPER.get()).build(null)
    );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MissileTagBlockEntity>> MISSILE_TAG = BLOCK_ENTITIES.register(
        "missile_tag",
        () -> BlockEntityType.Builder.of(
            MissileTagBlockEntity::new,
            ModBlocks.MISSILE_TAG.get()
        ).build(null)
    );

    private ModBlockEntities() {
    }

    /**
     * Call this once with the mod event bus during mod setup; the holders above stay unbound until
     * the registry event fires.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITIES.register(modEventBus);
    }
}
