// Host stand-in: plain replacement for Create's package frogport block; its block entity ticks.
package com.simibubi.create.content.logistics.packagePort.frogport;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class FrogportBlock extends Block implements EntityBlock {
    public final BlockEntityType<FrogportBlockEntity> type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);

    public FrogportBlock() {
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public FrogportBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FrogportBlockEntity(type, pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Ticks only on the server, where Create's frogport block entity also ticks on the client
        // for its animation.
        return level.isClientSide ? null : (tickLevel, pos, tickState, blockEntity) -> ((FrogportBlockEntity) blockEntity).hostTick();
    }
}
