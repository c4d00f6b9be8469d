// Host stand-in: plain replacement for Create's FrogportBlockEntity; the mod only checks for it; each tick it passes a package to the port of its address.
package com.simibubi.create.content.logistics.packagePort.frogport;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A port that sits on top of a packager and carries its packages to another port. */
public class FrogportBlockEntity extends SmartBlockEntity {
    /** The address this port takes packages for; blank takes none. */
    public String addressFilter = "";

    public FrogportBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Host-only: one tick: the next package of the packager below goes to the port with its address. */
    public void hostTick() {
        PackagerBlockEntity packager = hostPackagerBelow();
        if (packager == null) {
            return;
        }
        ItemStack next = !packager.heldBox.isEmpty() ? packager.heldBox
                : packager.queuedExitingPackages.isEmpty() ? ItemStack.EMPTY : packager.queuedExitingPackages.get(0).stack;
        String address = next.get(AllDataComponents.PACKAGE_ADDRESS);
        if (address == null || address.isBlank()) {
            return;
        }
        for (BlockEntity other : List.copyOf(getLevel().hostBlockEntities().values())) {
            if (other != this && other instanceof FrogportBlockEntity port && address.equals(port.addressFilter) && hostSendTo(port)) {
                return;
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("Address", addressFilter);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        addressFilter = tag.getString("Address");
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
