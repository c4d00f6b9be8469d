// Host stand-in: plain replacement for Create's logistics network link; only the members this mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.content.logistics.packager.InventorySummary;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.neoforged.neoforge.items.IItemHandler;

/**
 * Joins a stock link to the logistics network named by {@link #freqId}. The network's stock is
 * what the packagers of all live links on that network can reach.
 */
public class LogisticallyLinkedBehaviour {
    private static final List<LogisticallyLinkedBehaviour> LINKED = new ArrayList<>();

    private final PackagerLinkBlockEntity owner;
    public UUID freqId;

    public LogisticallyLinkedBehaviour(PackagerLinkBlockEntity owner, UUID freqId) {
        this.owner = owner;
        this.freqId = freqId;
        synchronized (LINKED) {
            LINKED.add(this);
        }
    }

    /**
     * The items in every inventory reachable on this network, counted once per packager.
     * {@code ignored} may name an inventory to leave out; null leaves none out.
     */
    public InventorySummary getSummary(IItemHandler ignored) {
        InventorySummary summary = new InventorySummary();
        if (freqId == null) {
            return summary;
        }
        List<PackagerBlockEntity> seen = new ArrayList<>();
        List<LogisticallyLinkedBehaviour> links;
        synchronized (LINKED) {
            LINKED.removeIf(link -> link.owner.isRemoved());
            links = new ArrayList<>(LINKED);
        }
        for (LogisticallyLinkedBehaviour link : links) {
            if (!freqId.equals(link.freqId)) {
                continue;
            }
            PackagerBlockEntity packager = link.owner.getPackager();
            if (packager == null || seen.contains(packager) || packager.targetInventory == null) {
                continue;
            }
            seen.add(packager);
            IItemHandler inventory = packager.targetInventory.getInventory();
            if (inventory == null || inventory == ignored) {
                continue;
            }
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                summary.add(inventory.getStackInSlot(slot));
            }
        }
        return summary;
    }

    /** Host-only: takes this link off the network. */
    public void hostUnlink() {
        synchronized (LINKED) {
            LINKED.remove(this);
        }
    }
}
