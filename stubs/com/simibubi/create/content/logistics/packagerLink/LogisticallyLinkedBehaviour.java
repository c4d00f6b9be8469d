// Host stand-in: plain replacement for Create's logistics network link; only the members this mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import java.util.UUID;

import net.neoforged.neoforge.items.IItemHandler;

/** Joins a stock link to the logistics network named by {@link #freqId} (the link's frequency). */
public class LogisticallyLinkedBehaviour {
    private final PackagerLinkBlockEntity owner;
    public UUID freqId;

    public LogisticallyLinkedBehaviour(PackagerLinkBlockEntity owner, UUID freqId) {
        this.owner = owner;
        this.freqId = freqId;
    }

    /**
     * The items in the inventory this link's own packager reaches; empty off any network.
     * {@code ignored} may name an inventory to leave out; null leaves none out.
     */
    public InventorySummary getSummary(IItemHandler ignored) {
        InventorySummary summary = new InventorySummary();
        PackagerBlockEntity packager = owner.getPackager();
        IItemHandler inventory = packager == null || packager.targetInventory == null ? null : packager.targetInventory.getInventory();
        if (freqId == null || inventory == null || inventory == ignored) {
            return summary;
        }
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            summary.add(inventory.getStackInSlot(slot));
        }
        return summary;
    }
}
