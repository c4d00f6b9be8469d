// Host stand-in: plain replacement for Create's RedstoneRequesterBlockEntity; only the members this mod reads.
package com.simibubi.create.content.logistics.redstoneRequester;

import com.simibubi.create.content.logistics.packager.PackageOrder;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Holds an encoded list of items to request when powered. */
public class RedstoneRequesterBlockEntity extends SmartBlockEntity {
    public PackageOrder encodedRequest = PackageOrder.empty();

    public RedstoneRequesterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
