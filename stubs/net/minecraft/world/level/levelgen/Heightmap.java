// Host stand-in: plain replacement for Minecraft's Heightmap; only the members this mod calls.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
