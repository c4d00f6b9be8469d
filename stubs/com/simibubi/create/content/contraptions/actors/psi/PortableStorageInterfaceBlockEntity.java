// Host stand-in: plain replacement for Create's PortableStorageInterfaceBlockEntity; only the members this mod calls, plus host hooks.
package com.simibubi.create.content.contraptions.actors.psi;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * An interface that, while a contraption is docked at it, exposes the contraption's storage.
 * With nothing docked it offers no inventory and cannot transfer.
 */
public class PortableStorageInterfaceBlockEntity extends SmartBlockEntity {
    private IItemHandlerModifiable docked;

    public PortableStorageInterfaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** True while a contraption's storage is docked here. */
    public boolean canTransfer() {
        return docked != null && !isRemoved();
    }

    // ---- host-only ----

    /** Host-only: docks a contraption's storage here, or undocks with null. */
    public void hostDock(IItemHandlerModifiable storage) {
        docked = storage;
        notifyUpdate();
    }

    /** Host-only: docks a fresh storage of the given size and returns it. */
    public ItemStackHandler hostDockNew(int slots) {
        ItemStackHandler storage = new ItemStackHandler(slots);
        hostDock(storage);
        return storage;
    }

    /** Host-only: the docked storage, for the item-handler capability; null when nothing is docked. */
    public IItemHandlerModifiable hostInventory() {
        return docked;
    }
}
