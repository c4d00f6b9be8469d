// Host stand-in: plain replacement for Minecraft's Fluids; only the members this mod calls.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid WATER = new Fluid();
    public static final Fluid FLOWING_WATER = new Fluid();
    public static final Fluid LAVA = new Fluid();
    public static final Fluid FLOWING_LAVA = new Fluid();
    private Fluids() {}
}
