/*
 * Registers a single creative-mode inventory tab for the mod through a deferred register. The tab
 * lists the mod's terminal, logger, statistics, scrapper and missile blocks and items. The tab
 * only comes into being after register is given the mod event bus. Its icon and contents look up
 * block and item holders lazily, so those entries must be registered before the tab is first
 * displayed.
 */
package com.torvafen.icreateordernetworking.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private ModCreativeTabs() {
    }

    /**
     * Entries get ids in this namespace, so MAIN below becomes icreate_order_networking:main.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "icreate_order_networking");

    /**
     * The builder supplier runs when the registry event fires, not when this class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.icreate_order_networking"))
                    .icon(() -> new ItemStack(ModBlocks.ORDER_TERMINAL_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order the entries appear in the
                        // tab.
                        output.accept(ModBlocks.ORDER_TERMINAL_ITEM.get());
                        output.accept(ModBlocks.TERMINAL_LOGGER_ITEM.get());
                        output.accept(ModBlocks.BRASS_TERMINAL_LOGGER_ITEM.get());
                        output.accept(ModBlocks.NETWORK_STATISTICS_ITEM.get());
                        output.accept(ModBlocks.SCRAPPER_ITEM.get());
                        output.accept(ModBlocks.MISSILE_THRUSTER_ITEM.get());
                        output.accept(ModBlocks.MISSILE_TAG_ITEM.get());
                        output.accept(ModItems.MISSILE_FIN.get());
                        output.accept(ModItems.MISSILE_NOSE.get());
                        output.accept(ModItems.ALTITUDE_SENSOR.get());
                        output.accept(ModItems.NAVIGATION_TABLE.get());
                        output.accept(ModItems.MISSILE_NAVIGATOR.get());
                        output.accept(ModItems.NUCLEAR_CORE.get());
                    })
                    .build());

    /**
     * Call this during mod construction, before registry events fire, or MAIN stays unbound.
     */
    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }
}
