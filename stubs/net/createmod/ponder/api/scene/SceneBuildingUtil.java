// Host stand-in: plain replacement for Ponder's SceneBuildingUtil; only the members this mod calls.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Helpers for positions, selections and vectors used while writing a scene. */
public class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select = new Select();
    private final Vectors vector = new Vectors();

    public Grid grid() {
        return grid;
    }

    public Select select() {
        return select;
    }

    public Vectors vector() {
        return vector;
    }

    public static final class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static final class Select {
        public Selection position(int x, int y, int z) {
            BlockPos target = new BlockPos(x, y, z);
            return new Selection("position " + x + "," + y + "," + z, target::equals);
        }

        public Selection layer(int y) {
            return new Selection("layer " + y, pos -> pos.getY() == y);
        }
    }

    public static final class Vectors {
        public Vec3 of(double x, double y, double z) {
            return new Vec3(x, y, z);
        }

        /** The centre of the top face of block (x,y,z). */
        public Vec3 topOf(int x, int y, int z) {
            return new Vec3(x + 0.5, y + 1.0, z + 0.5);
        }
    }
}
