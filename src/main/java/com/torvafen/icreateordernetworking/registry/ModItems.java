/*
 * Registers the mod's plain crafting items, each a default Item with no behaviour of its own, in a
 * deferred register that is bound to the mod event bus.
 */
package com.torvafen.icreateordernetworking.registry;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * This register is distinct from ModBlocks.ITEMS, even though both use the same namespace.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("icreate_order_networking");

    public static final DeferredItem<Item> MISSILE_FIN = ITEMS.register(
        "missile_fin",
        () -> new Item(new Item.Properties())
    );
    public static final DeferredItem<Item> MISSILE_NOSE = ITEMS.register(
        "missile_nose",
        () -> new Item(new Item.Properties())
    );
    public static final DeferredItem<Item> ALTITUDE_SENSOR = ITEMS.register(
        "altitude_sensor",
        () -> new Item(new Item.Properties())
    );
    public static final DeferredItem<Item> NAVIGATION_TABLE = ITEMS.register(
        "navigation_table",
        () -> new Item(new Item.Properties())
    );
    /**
     * stacksTo(1) limits this item and NUCLEAR_CORE to one per stack, while the others keep the
     * default of 64.
     */
    public static final DeferredItem<Item> MISSILE_NAVIGATOR = ITEMS.register(
        "missile_navigator",
        () -> new Item(new Item.Properties().stacksTo(1))
    );
    public static final DeferredItem<Item> NUCLEAR_CORE = ITEMS.register(
        "nuclear_core",
        () -> new Item(new Item.Properties().stacksTo(1))
    );

    private ModItems() {
    }

    /**
     * Binds ITEMS to the mod event bus; the holders above stay unbound until registration runs.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
