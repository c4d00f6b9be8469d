// Host stand-in: plain replacement for Minecraft's DoubleBlockHalf; only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }
