// Host stand-in: plain replacement for Create's data component types; only the members this mod uses.
package com.simibubi.create;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.ItemContainerContents;

public final class AllDataComponents {
    /** The items packed inside a package item. */
    public static final DataComponentType<ItemContainerContents> PACKAGE_CONTENTS =
            new DataComponentType<>("create:package_contents");

    private AllDataComponents() {
    }
}
