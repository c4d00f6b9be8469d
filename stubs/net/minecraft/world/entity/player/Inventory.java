// Host stand-in: plain replacement for Minecraft's player Inventory; only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    public final Player player;
    /** The hotbar slot held in the main hand. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() { return getItem(selected); }
    public int getContainerSize() { return items.length; }
    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    public void setItem(int slot, ItemStack stack) { if (slot >= 0 && slot < items.length) items[slot] = stack == null ? ItemStack.EMPTY : stack; }
    public void setChanged() {}

    /** Merges into matching stacks, then empty slots; shrinks the given stack by what fitted. True if all fitted. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack have = items[i];
            if (!have.isEmpty() && ItemStack.isSameItemSameComponents(have, stack)) {
                int move = Math.min(stack.getCount(), have.getMaxStackSize() - have.getCount());
                if (move > 0) { have.grow(move); stack.shrink(move); }
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                items[i] = stack.copyWithCount(move);
                stack.shrink(move);
            }
        }
        return stack.isEmpty();
    }
}
