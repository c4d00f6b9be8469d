// Host stand-in: plain replacement for Minecraft's VoxelShape; shapes only matter for rendering and collision, which this stand-in does not do.
package net.minecraft.world.phys.shapes;

public record VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {}
