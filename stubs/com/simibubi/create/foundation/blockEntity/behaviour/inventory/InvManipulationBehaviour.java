// Host stand-in: plain replacement for Create's inventory-targeting behaviour; only the members this mod calls.
package com.simibubi.create.foundation.blockEntity.behaviour.inventory;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The inventory of the block a block entity faces away from: the block at {@code pos.relative(back)},
 * looked up on the face that points at the owner.
 */
public class InvManipulationBehaviour {
    private final Supplier<Level> level;
    private final BlockPos pos;
    private final Supplier<Direction> back;

    public InvManipulationBehaviour(Supplier<Level> level, BlockPos pos, Supplier<Direction> back) {
        this.level = level;
        this.pos = pos;
        this.back = back;
    }

    /** The targeted inventory now, or null when there is none. */
    public IItemHandler getInventory() {
        Level world = level.get();
        Direction direction = back.get();
        if (world == null || direction == null) {
            return null;
        }
        return world.getCapability(Capabilities.ItemHandler.BLOCK, pos.relative(direction), direction.getOpposite());
    }
}
