// Host stand-in: plain replacement for Create's ItemHelper; only the members this mod calls.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.items.IItemHandler;

public final class ItemHelper {
    private ItemHelper() {
    }

    /** A copy of every slot of the handler (empty slots kept, so slot order survives). */
    public static ItemContainerContents containerContentsFromHandler(IItemHandler handler) {
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            items.add(handler.getStackInSlot(slot).copy());
        }
        return ItemContainerContents.fromItems(items);
    }
}
