// Host stand-in: plain holder for an encoded package order (the requester's item list); only what this mod reads.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.content.logistics.BigItemStack;

import java.util.List;

/** The items a redstone requester asks for, in encoded order. */
public record PackageOrder(List<BigItemStack> stacks) {
    public PackageOrder {
        stacks = stacks == null ? List.of() : List.copyOf(stacks);
    }

    public static PackageOrder empty() {
        return new PackageOrder(List.of());
    }

    public boolean isEmpty() {
        return stacks.isEmpty();
    }
}
