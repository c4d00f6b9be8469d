// Host stand-in: plain replacement for Create's FrogportBlockEntity; the mod only checks for it, the host moves packages with it.
package com.simibubi.create.content.logistics.packagePort.frogport;

import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A port that sits on top of a packager and carries its packages to another port. */
public class FrogportBlockEntity extends SmartBlockEntity {
    public FrogportBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Host-only: the packager right below this port, or null. */
    public PackagerBlockEntity hostPackagerBelow() {
        return getLevel() != null && getLevel().getBlockEntity(getBlockPos().below()) instanceof PackagerBlockEntity packager
                ? packager : null;
    }

    /**
     * Host-only: moves one package from the packager below this port into the packager below
     * {@code target}, which unpacks it. Returns true when a package was moved; anything that did
     * not fit goes back to this side's packager queue.
     */
    public boolean hostSendTo(FrogportBlockEntity target) {
        PackagerBlockEntity from = hostPackagerBelow();
        PackagerBlockEntity to = target == null ? null : target.hostPackagerBelow();
        if (from == null || to == null) {
            return false;
        }
        ItemStack box = from.hostTakePackage();
        if (box.isEmpty()) {
            return false;
        }
        ItemStack left = to.hostUnpack(box);
        if (!left.isEmpty()) {
            from.queuedExitingPackages.add(new com.simibubi.create.content.logistics.BigItemStack(left, 1));
        }
        return true;
    }
}
