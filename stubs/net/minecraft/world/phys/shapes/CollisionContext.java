// Host stand-in: plain replacement for Minecraft's CollisionContext; a marker here.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {}
