// Host stand-in: plain replacement for Create's RedstoneRequesterBlockEntity; only the members this mod reads, and its request saved with the world.
package com.simibubi.create.content.logistics.redstoneRequester;

import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.packager.PackageOrder;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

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

/** Holds an encoded list of items to request when powered. */
public class RedstoneRequesterBlockEntity extends SmartBlockEntity {
    public PackageOrder encodedRequest = PackageOrder.empty();

    public RedstoneRequesterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ---- host-only ----

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Saves only the item list, with an Amount per entry; Create's requester also saves its
        // encoded address and other settings, which this stub has no fields for.
        ListTag request = new ListTag();
        for (BigItemStack entry : encodedRequest.stacks()) {
            CompoundTag item = entry.stack.save(registries, new CompoundTag());
            item.putInt("Amount", entry.count);
            request.add(item);
        }
        tag.put("EncodedRequest", request);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        List<BigItemStack> stacks = new ArrayList<>();
        ListTag request = tag.getList("EncodedRequest", Tag.TAG_COMPOUND);
        for (int i = 0; i < request.size(); i++)
            stacks.add(new BigItemStack(ItemStack.parseOptional(registries, request.getCompound(i)), request.getCompound(i).getInt("Amount")));
        encodedRequest = new PackageOrder(stacks);
    }
}
