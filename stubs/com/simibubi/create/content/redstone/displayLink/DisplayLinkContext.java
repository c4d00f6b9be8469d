// Host stand-in: plain replacement for Create's display link context; only the members this mod calls.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Where a display link reads from: the level and the source block's position. */
public class DisplayLinkContext {
    private final Level level;
    private final BlockPos sourcePos;

    public DisplayLinkContext(Level level, BlockPos sourcePos) {
        this.level = level;
        this.sourcePos = sourcePos;
    }

    public Level level() {
        return level;
    }

    public BlockPos getSourcePos() {
        return sourcePos;
    }

    /** The block entity at the source position now, or null. */
    public BlockEntity getSourceBlockEntity() {
        return level == null ? null : level.getBlockEntity(sourcePos);
    }
}
