/*
 * Computes a missile flight plan in a server level. It samples the terrain surface along the
 * straight horizontal line from launch to target, takes the highest point found, adds a fixed
 * clearance, and caps the result below the build limit. The plan also estimates travel as climb
 * plus horizontal distance plus drop, and checks that against the given range.
 */
package com.torvafen.icreateordernetworking.missile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

public final class MissileAltitudePlanner {
	public static final int DEFAULT_CLEARANCE = 8;
	/**
	 * Horizontal blocks between terrain samples; a 10-block trip gives ceil(10/4) = 3 intervals,
	 * so 4 sample points counting both ends.
	 */
	private static final int SAMPLE_SPACING = 4;
	private static final int BUILD_HEIGHT_MARGIN = 16;

	private MissileAltitudePlanner() {
	}

	public record FlightPlan(
			int cruiseY,
			int highestObstacleY,
			double estimatedTravelDistance,
			boolean withinEstimatedRange
	) {
	}

	/**
	 * Picks a cruise altitude that clears the terrain sampled along the line from launch to target,
	 * capped below the build limit. Returns null if any sampled position is not loaded.
	 */
	public static FlightPlan plan(ServerLevel level, BlockPos launch, BlockPos target, int maximumRange) {
		// A non-positive range yields a plan that stays at launch height and is never within
		// range, and no chunk is checked.
		if (maximumRange <= 0) {
			return new FlightPlan(launch.getY(), launch.getY(), Double.POSITIVE_INFINITY, false);
		}

		final double dx = target.getX() - launch.getX();
		final double dz = target.getZ() - launch.getZ();
		final double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
		final int samples = Math.max(1, (int) Math.ceil(horizontalDistance / SAMPLE_SPACING));
		// Starting from the higher endpoint keeps the plan from cruising below the launch or
		// target even where the heightmap reads lower.
		int highestObstacle = Math.max(launch.getY(), target.getY());

		// The bound is inclusive so both the launch column (fraction 0) and the target column
		// (fraction 1) are sampled.
		for (int i = 0; i <= samples; i++) {
			final double fraction = i / (double) samples;
			final int x = (int) Math.round(launch.getX() + dx * fraction);
			final int z = (int) Math.round(launch.getZ() + dz * fraction);
			final BlockPos sample = new BlockPos(x, launch.getY(), z);
			if (!level.hasChunkAt(sample)) {
				return null; // Fail closed; do not fly through unloaded terrain.
			}
			// This heightmap skips leaves, so tree canopies do not raise the cruise height.
			final int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			highestObstacle = Math.max(highestObstacle, surfaceY);
		}

		final int desiredCruiseY = Math.max(
				Math.max(launch.getY(), target.getY()),
				highestObstacle + DEFAULT_CLEARANCE
		);
		// The cap can leave cruiseY under highestObstacle plus DEFAULT_CLEARANCE, or even under
		// the obstacle itself, on very high terrain.
		final int maxCruiseY = level.getMaxBuildHeight() - BUILD_HEIGHT_MARGIN;
		final int cruiseY = Math.min(desiredCruiseY, maxCruiseY);

		// Climb and drop count only upward legs from each end; launch at 64, target at 70, cruise
		// at 90 and 100 blocks across gives 26 + 100 + 20 = 146.
		final double ascent = Math.max(0, cruiseY - launch.getY());
		final double descent = Math.max(0, cruiseY - target.getY());
		final double estimatedDistance = ascent + horizontalDistance + descent;
		return new FlightPlan(cruiseY, highestObstacle, estimatedDistance, estimatedDistance <= maximumRange);
	}
}
