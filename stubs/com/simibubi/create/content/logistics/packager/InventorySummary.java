// Host stand-in: plain replacement for Create's InventorySummary; only the members this mod calls.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.content.logistics.BigItemStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Item counts gathered from one or more inventories; stacks with equal item and components merge. */
public class InventorySummary {
    private final List<BigItemStack> stacks = new ArrayList<>();

    public void add(ItemStack stack) {
        add(stack, stack.getCount());
    }

    public void add(ItemStack stack, int count) {
        if (stack == null || stack.isEmpty() || count <= 0) {
            return;
        }
        for (BigItemStack entry : stacks) {
            if (ItemStack.isSameItemSameComponents(entry.stack, stack)) {
                entry.count += count;
                return;
            }
        }
        stacks.add(new BigItemStack(stack.copyWithCount(1), count));
    }

    public int getCountOf(ItemStack stack) {
        int total = 0;
        for (BigItemStack entry : stacks) {
            if (ItemStack.isSameItemSameComponents(entry.stack, stack)) {
                total += entry.count;
            }
        }
        return total;
    }

    public List<BigItemStack> getStacks() {
        return stacks;
    }

    public boolean isEmpty() {
        return stacks.isEmpty();
    }
}
