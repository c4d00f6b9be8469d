// Host stand-in: plain replacement for Minecraft's BlockHitResult; only the members this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult {
    private final BlockPos pos;
    private final Direction direction;
    public BlockHitResult(BlockPos pos) { this(pos, Direction.UP); }
    public BlockHitResult(BlockPos pos, Direction direction) { this.pos = pos; this.direction = direction; }
    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
}
