// Host stand-in: plain replacement for Ponder's Selection; only what this mod needs.
package net.createmod.ponder.api.scene;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;

/** A set of scene positions, described by a test and a readable label. */
public final class Selection {
    private final String description;
    private final Predicate<BlockPos> test;

    public Selection(String description, Predicate<BlockPos> test) {
        this.description = description;
        this.test = test;
    }

    public boolean test(BlockPos pos) {
        return test.test(pos);
    }

    @Override
    public String toString() {
        return description;
    }
}
