// Host stand-in: plain replacement for Minecraft's DamageSource; only the members this mod calls.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {}
