/*
 * Checks whether the world holds a required block pattern built upside down at or above a minimum
 * height. rotateUpsideDown flips each pattern offset vertically and turns it to the given
 * horizontal facing. The result is added to the anchor and compared with the block at that
 * position, and the first mismatch or unloaded position fails the whole check.
 */
package com.torvafen.icreateordernetworking.missile;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class OrbitalMissileValidator {
	public static final int MINIMUM_ANCHOR_Y = 250;

	private OrbitalMissileValidator() {
	}

	/** Checks every required block at its upside-down-rotated position relative to the anchor. */
	public static boolean matchesPattern(
			ServerLevel level,
			BlockPos anchor,
			Map<BlockPos, ? extends Block> requiredPattern,
			Direction horizontalFacing
	) {
		// These cases are rejected before any block lookup: anchors below the minimum height, null
		// or non-horizontal facings, and null or empty patterns, so an empty pattern never counts
		// as a match.
		if (anchor.getY() < MINIMUM_ANCHOR_Y
				|| horizontalFacing == null
				|| !horizontalFacing.getAxis().isHorizontal()
				|| requiredPattern == null
				|| requiredPattern.isEmpty()) {
			return false;
		}

		for (Map.Entry<BlockPos, ? extends Block> entry : requiredPattern.entrySet()) {
			final BlockPos rotatedOffset = rotateUpsideDown(entry.getKey(), horizontalFacing);
			final BlockPos worldPos = anchor.offset(rotatedOffset);
			// An unloaded position makes the whole match fail.
			if (!level.hasChunkAt(worldPos)) {
				return false;
			}
			final BlockState actual = level.getBlockState(worldPos);
			if (!actual.is(entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Flips an offset vertically and rotates it to the given horizontal facing.
	 */
	public static BlockPos rotateUpsideDown(BlockPos offset, Direction horizontalFacing) {
		final int x = offset.getX();
		// Negating both y and z is a half-turn about the x axis. Offset (1, 2, 3) facing SOUTH
		// becomes (1, -2, 3), and facing NORTH becomes (-1, -2, -3).
		final int y = -offset.getY();
		final int z = -offset.getZ();
		return switch (horizontalFacing) {
			case NORTH -> new BlockPos(-x, y, z);
			case SOUTH -> new BlockPos(x, y, -z);
			case EAST -> new BlockPos(-z, y, -x);
			case WEST -> new BlockPos(z, y, x);
			default -> throw new IllegalArgumentException("Facing must be horizontal");
		};
	}
}
