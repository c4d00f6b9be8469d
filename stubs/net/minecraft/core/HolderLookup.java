// Host stand-in: plain replacement for the host's HolderLookup; only the members this mod calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
