// Host stand-in: plain replacement for Create's PackagerBlock; only the members this mod reads.
package com.simibubi.create.content.logistics.packager;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public final class PackagerBlock {
    /** The side the packager pushes packages out of; its inventory sits on the opposite side. */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    private PackagerBlock() {
    }
}
