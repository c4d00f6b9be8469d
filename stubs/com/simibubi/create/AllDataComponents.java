// Host stand-in: plain replacement for Create's data component types; only the members this mod uses, plus the package address the stand-in frogports read.
package com.simibubi.create;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.ItemContainerContents;

public final class AllDataComponents {
    /** The items packed inside a package item. */
    public static final DataComponentType<ItemContainerContents> PACKAGE_CONTENTS =
            new DataComponentType<>("create:package_contents", ItemContainerContents::hostSave, ItemContainerContents::hostLoad);

    /** The address a package is sent to. */
    public static final DataComponentType<String> PACKAGE_ADDRESS =
            new DataComponentType<>("create:package_address", StringTag::valueOf, Tag::getAsString);

    private AllDataComponents() {
    }
}
