// Host stand-in: plain replacement for Minecraft's Shapes; only the members this mod calls.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {}
    public static VoxelShape block() { return new VoxelShape(0, 0, 0, 1, 1, 1); }
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
