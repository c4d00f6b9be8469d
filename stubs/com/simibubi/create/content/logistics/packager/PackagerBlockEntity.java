// Host stand-in: plain replacement for Create's PackagerBlockEntity; only the members this mod calls, plus host hooks; saves its address and packages.
package com.simibubi.create.content.logistics.packager;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.inventory.InvManipulationBehaviour;
import com.simibubi.create.foundation.item.ItemHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Takes items out of the inventory behind it and packs them into packages. The newest package is
 * held in {@link #heldBox}; when that is taken, further packages wait in {@link #queuedExitingPackages}.
 */
public class PackagerBlockEntity extends SmartBlockEntity {
    public ItemStack heldBox = ItemStack.EMPTY;
    public final List<BigItemStack> queuedExitingPackages = new ArrayList<>();
    public String signBasedAddress = "";
    public InvManipulationBehaviour targetInventory;

    public PackagerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        targetInventory = new InvManipulationBehaviour(this::getLevel, pos,
                () -> getBlockState().getValue(PackagerBlock.FACING).getOpposite());
    }

    /**
     * Packs one package for the first open request: pulls up to the request's count of matching
     * items (at most one package's worth) from the target inventory, and lowers the request by what
     * was packed. Does nothing when no matching item is there.
     */
    public void attemptToSend(List<PackagingRequest> requests) {
        if (requests == null) {
            return;
        }
        PackagingRequest request = null;
        for (PackagingRequest candidate : requests) {
            if (candidate != null && !candidate.isEmpty()) {
                request = candidate;
                break;
            }
        }
        IItemHandler inventory = targetInventory == null ? null : targetInventory.getInventory();
        if (request == null || inventory == null) {
            return;
        }
        ItemStackHandler contents = new ItemStackHandler(PackageItem.SLOTS);
        int wanted = request.getCount();
        int packed = 0;
        for (int slot = 0; slot < inventory.getSlots() && packed < wanted; slot++) {
            ItemStack present = inventory.getStackInSlot(slot);
            if (present.isEmpty() || !ItemStack.isSameItemSameComponents(present, request.item())) {
                continue;
            }
            int amount = Math.min(wanted - packed, present.getCount());
            ItemStack taken = inventory.extractItem(slot, amount, true);
            ItemStack left = taken;
            for (int target = 0; target < contents.getSlots() && !left.isEmpty(); target++) {
                left = contents.insertItem(target, left, true);
            }
            amount = taken.getCount() - left.getCount();
            if (amount <= 0) {
                break;
            }
            taken = inventory.extractItem(slot, amount, false);
            left = taken;
            for (int target = 0; target < contents.getSlots() && !left.isEmpty(); target++) {
                left = contents.insertItem(target, left, false);
            }
            packed += taken.getCount() - left.getCount();
            if (!left.isEmpty()) {
                inventory.insertItem(slot, left, false);
            }
        }
        if (packed <= 0) {
            return;
        }
        ItemStack box = PackageItem.containing(contents);
        box.set(AllDataComponents.PACKAGE_ADDRESS, request.address());
        if (heldBox.isEmpty()) {
            heldBox = box;
        } else {
            queuedExitingPackages.add(new BigItemStack(box, 1));
        }
        request.subtract(packed);
        notifyUpdate();
    }

    // ---- host-only ----

    /** Host-only: takes the package ready to leave (the held one first), or an empty stack. */
    public ItemStack hostTakePackage() {
        ItemStack box = heldBox;
        if (!box.isEmpty()) {
            heldBox = ItemStack.EMPTY;
        } else if (!queuedExitingPackages.isEmpty()) {
            box = queuedExitingPackages.remove(0).stack;
        } else {
            return ItemStack.EMPTY;
        }
        if (heldBox.isEmpty() && !queuedExitingPackages.isEmpty()) {
            heldBox = queuedExitingPackages.remove(0).stack;
        }
        notifyUpdate();
        return box;
    }

    /**
     * Host-only: unpacks a package into the target inventory. Returns what did not fit, still as a
     * package, or an empty stack when everything went in.
     */
    public ItemStack hostUnpack(ItemStack box) {
        IItemHandler inventory = targetInventory == null ? null : targetInventory.getInventory();
        if (!PackageItem.isPackage(box) || inventory == null) {
            return box;
        }
        ItemStackHandler contents = PackageItem.getContents(box);
        boolean leftOver = false;
        for (int slot = 0; slot < contents.getSlots(); slot++) {
            ItemStack left = contents.getStackInSlot(slot).copy();
            for (int target = 0; target < inventory.getSlots() && !left.isEmpty(); target++) {
                left = inventory.insertItem(target, left, false);
            }
            contents.setStackInSlot(slot, left);
            leftOver |= !left.isEmpty();
        }
        notifyUpdate();
        if (!leftOver) {
            return ItemStack.EMPTY;
        }
        ItemStack rest = box.copy();
        rest.set(AllDataComponents.PACKAGE_CONTENTS, ItemHelper.containerContentsFromHandler(contents));
        return rest;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("Address", signBasedAddress);
        ListTag boxes = new ListTag();
        if (!heldBox.isEmpty()) {
            boxes.add(heldBox.save(registries));
        }
        for (BigItemStack queued : queuedExitingPackages) {
            boxes.add(queued.stack.save(registries));
        }
        tag.put("Packages", boxes);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        signBasedAddress = tag.getString("Address");
        ListTag boxes = tag.getList("Packages", Tag.TAG_COMPOUND);
        for (int i = 0; i < boxes.size(); i++) {
            ItemStack box = ItemStack.parseOptional(registries, boxes.getCompound(i));
            if (heldBox.isEmpty()) {
                heldBox = box;
            } else {
                queuedExitingPackages.add(new BigItemStack(box, 1));
            }
        }
    }
}
