/*
 * Maps a fluid to a missile fuel with a range efficiency, and turns a tank count and fluid into a
 * maximum range in which each tank is worth 100 units scaled by that efficiency.
 */
package com.torvafen.icreateordernetworking.missile;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public enum MissileFuel {
	WATER(0.50D),
	LAVA(1.00D);

	private final double rangeEfficiency;

	MissileFuel(double rangeEfficiency) {
		this.rangeEfficiency = rangeEfficiency;
	}

	public double rangeEfficiency() {
		return rangeEfficiency;
	}

	public static MissileFuel fromFluid(Fluid fluid) {
		if (fluid == Fluids.WATER || fluid == Fluids.FLOWING_WATER) {
			return WATER;
		}
		if (fluid == Fluids.LAVA || fluid == Fluids.FLOWING_LAVA) {
			return LAVA;
		}
		// Any fluid other than still or flowing water or lava has no fuel value.
		return null;
	}

	public static int maximumRange(int tankCount, Fluid fluid) {
		final MissileFuel fuel = fromFluid(fluid);
		if (fuel == null || tankCount <= 0) {
			return 0;
		}
		// For example, 3 tanks of water give floor(3 * 100 * 0.5) = 150; an unknown fluid or no
		// tanks give 0.
		return (int) Math.floor(tankCount * 100.0D * fuel.rangeEfficiency());
	}
}
