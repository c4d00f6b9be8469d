// Host stand-in: plain replacement for Create's PackageItem; only the members this mod calls, plus a host hook to make packages.
package com.simibubi.create.content.logistics.box;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.foundation.item.ItemHelper;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.ItemStackHandler;

/** A package: an item that carries other items in its {@link AllDataComponents#PACKAGE_CONTENTS}. */
public class PackageItem extends Item {
    /** How many stacks one package holds. */
    public static final int SLOTS = 9;

    private static PackageItem hostItem;

    public PackageItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isPackage(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof PackageItem;
    }

    /** A fresh handler holding a copy of the package's items; changes do not reach the package. */
    public static ItemStackHandler getContents(ItemStack box) {
        ItemStackHandler handler = new ItemStackHandler(SLOTS);
        ItemContainerContents contents = box == null ? null : box.get(AllDataComponents.PACKAGE_CONTENTS);
        if (contents == null) {
            return handler;
        }
        NonNullList<ItemStack> items = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
        contents.copyInto(items);
        for (int slot = 0; slot < SLOTS; slot++) {
            handler.setStackInSlot(slot, items.get(slot));
        }
        return handler;
    }

    // ---- host-only ----

    /** Host-only: sets the item used for packages the stand-in packager makes. */
    public static synchronized void hostSetItem(PackageItem item) {
        hostItem = item;
    }

    /** Host-only: the item used for packages; made on first use when none was set. */
    public static synchronized PackageItem hostItem() {
        if (hostItem == null) {
            hostItem = new PackageItem(new Item.Properties());
        }
        return hostItem;
    }

    /** Host-only: a new package holding the handler's items. */
    public static ItemStack containing(ItemStackHandler contents) {
        ItemStack box = new ItemStack(hostItem());
        box.set(AllDataComponents.PACKAGE_CONTENTS, ItemHelper.containerContentsFromHandler(contents));
        return box;
    }
}
