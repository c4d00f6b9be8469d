// Host stand-in: plain replacement for Minecraft's ItemContainerContents; a fixed list of stacks.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;
    private ItemContainerContents(List<ItemStack> items) { this.items = items; }
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : items) copies.add(stack.copy());
        return new ItemContainerContents(copies);
    }
    public void copyInto(NonNullList<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
    }
    /** Host-only: the saved form, one entry a slot (an empty one for an empty slot). */
    public net.minecraft.nbt.Tag hostSave() {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (ItemStack stack : items) list.add(stack.isEmpty() ? new net.minecraft.nbt.CompoundTag() : stack.save(net.minecraft.core.HolderLookup.Provider.EMPTY));
        return list;
    }
    /** Host-only: reads what {@link #hostSave} wrote. */
    public static ItemContainerContents hostLoad(net.minecraft.nbt.Tag tag) {
        List<ItemStack> items = new ArrayList<>();
        for (net.minecraft.nbt.Tag each : (net.minecraft.nbt.ListTag) tag)
            items.add(ItemStack.parseOptional(net.minecraft.core.HolderLookup.Provider.EMPTY, (net.minecraft.nbt.CompoundTag) each));
        return new ItemContainerContents(items);
    }
}
