// Host stand-in: plain replacement for the host's Direction; only the members this mod calls.
package net.minecraft.core;

/**
 * The 3D data value is the ordinal, and from3DDataValue uses values()[|i % 6|], so -7 gives index
 * 1, which is UP.
 */
public enum Direction {
    DOWN("down", 0, -1, 0), UP("up", 0, 1, 0), NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1), WEST("west", -1, 0, 0), EAST("east", 1, 0, 0);

    private final String name;
    private final int sx, sy, sz;

    Direction(String name, int sx, int sy, int sz) { this.name = name; this.sx = sx; this.sy = sy; this.sz = sz; }

    public String getName() { return name; }
    public String getSerializedName() { return name; }
    public int get3DDataValue() { return ordinal(); }
    public static Direction from3DDataValue(int i) { return values()[Math.abs(i % 6)]; }
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public Direction getOpposite() {
        switch (this) {
            case DOWN: return UP; case UP: return DOWN; case NORTH: return SOUTH;
            case SOUTH: return NORTH; case WEST: return EAST; default: return WEST;
        }
    }
    public static Direction byName(String n) {
        if (n == null) return null;
        for (Direction d : values()) if (d.name.equals(n)) return d;
        return null;
    }
    public Axis getAxis() { return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z; }
    @Override public String toString() { return name; }

    public enum Axis {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
        public boolean isVertical() { return this == Y; }
    }
}
