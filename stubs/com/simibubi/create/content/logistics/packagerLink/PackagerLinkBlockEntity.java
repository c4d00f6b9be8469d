// Host stand-in: plain replacement for Create's PackagerLinkBlockEntity (stock link); only the members this mod calls.
package com.simibubi.create.content.logistics.packagerLink;

import com.simibubi.create.content.logistics.packager.PackageOrder;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagingRequest;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.UUID;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.apache.commons.lang3.mutable.MutableBoolean;

/** A stock link attached to a packager, joining it to a logistics network. */
public class PackagerLinkBlockEntity extends SmartBlockEntity {
    public LogisticallyLinkedBehaviour behaviour;

    public PackagerLinkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        behaviour = new LogisticallyLinkedBehaviour(this, null);
    }

    /** The first packager next to this link (in {@link Direction#values()} order), or null. */
    public PackagerBlockEntity getPackager() {
        if (getLevel() == null) {
            return null;
        }
        for (Direction direction : Direction.values()) {
            if (getLevel().getBlockEntity(getBlockPos().relative(direction)) instanceof PackagerBlockEntity packager
                    && !packager.isRemoved()) {
                return packager;
            }
        }
        return null;
    }

    /**
     * Asks this link's packager to pack up to {@code amount} items like {@code stack} for
     * {@code address}. The request covers as many as the packager's inventory holds now; returns
     * null when there is no packager or none of the item.
     */
    public Pair<PackagerBlockEntity, PackagingRequest> processRequest(ItemStack stack, int amount, String address,
                                                                      int linkIndex, MutableBoolean finalLink,
                                                                      int orderId, PackageOrder orderContext,
                                                                      PackageOrder craftingContext) {
        PackagerBlockEntity packager = getPackager();
        IItemHandler inventory = packager == null || packager.targetInventory == null
                ? null : packager.targetInventory.getInventory();
        if (inventory == null || stack == null || stack.isEmpty() || amount <= 0) {
            return null;
        }
        int available = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack present = inventory.getStackInSlot(slot);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                available += present.getCount();
            }
        }
        int count = Math.min(amount, available);
        if (count <= 0) {
            return null;
        }
        return Pair.of(packager,
                new PackagingRequest(stack.copyWithCount(1), count, address, linkIndex, finalLink, orderId));
    }

    // ---- host-only ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (behaviour.freqId != null) tag.putUUID("Freq", behaviour.freqId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        behaviour.freqId = tag.hasUUID("Freq") ? tag.getUUID("Freq") : null;
    }

    /** Host-only: joins this link to the network with the given id (null leaves every network). */
    public void hostSetNetwork(UUID freqId) {
        behaviour.freqId = freqId;
        notifyUpdate();
    }
}
