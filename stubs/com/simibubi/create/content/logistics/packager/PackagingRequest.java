// Host stand-in: plain replacement for Create's PackagingRequest; only what this mod and the stand-in packager need.
package com.simibubi.create.content.logistics.packager;

import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.mutable.MutableBoolean;

/**
 * A live request for a packager to put {@link #getCount()} items like {@link #item()} into
 * packages addressed to {@link #address()}. The packager lowers the count as it packs.
 */
public final class PackagingRequest {
    private final ItemStack item;
    private int count;
    private final String address;
    private final int linkIndex;
    private final MutableBoolean finalLink;
    private final int orderId;

    public PackagingRequest(ItemStack item, int count, String address, int linkIndex, MutableBoolean finalLink,
                            int orderId) {
        this.item = item;
        this.count = count;
        this.address = address;
        this.linkIndex = linkIndex;
        this.finalLink = finalLink;
        this.orderId = orderId;
    }

    public ItemStack item() {
        return item;
    }

    public int getCount() {
        return count;
    }

    /** Lowers the outstanding count by the number of items that were packed. */
    public void subtract(int packed) {
        count = Math.max(0, count - packed);
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public String address() {
        return address;
    }

    public int linkIndex() {
        return linkIndex;
    }

    public MutableBoolean finalLink() {
        return finalLink;
    }

    public int orderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "PackagingRequest[" + count + "x " + item + " -> " + address + "]";
    }
}
