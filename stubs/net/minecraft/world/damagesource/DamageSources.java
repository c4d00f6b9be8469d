// Host stand-in: plain replacement for Minecraft's DamageSources; only the members this mod calls.
package net.minecraft.world.damagesource;

public final class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();
    private DamageSources() {}
    public DamageSource magic() { return new DamageSource("magic"); }
}
