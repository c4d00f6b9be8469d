// Host stand-in: plain replacement for Create's BigItemStack; only the members this mod calls.
package com.simibubi.create.content.logistics;

import net.minecraft.world.item.ItemStack;

/** An item stack paired with a count that may exceed the stack's own size. */
public class BigItemStack {
    public ItemStack stack;
    public int count;

    public BigItemStack(ItemStack stack) {
        this(stack, stack.getCount());
    }

    public BigItemStack(ItemStack stack, int count) {
        this.stack = stack;
        this.count = count;
    }

    @Override
    public String toString() {
        return count + "x " + stack;
    }
}
