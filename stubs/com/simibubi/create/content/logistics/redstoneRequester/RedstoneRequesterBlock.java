// Host stand-in: plain replacement for Create's redstone requester block; it is powered while a block beside it gives a redstone signal.
package com.simibubi.create.content.logistics.redstoneRequester;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class RedstoneRequesterBlock extends Block implements EntityBlock {
    private final BlockEntityType<RedstoneRequesterBlockEntity> type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);

    public RedstoneRequesterBlock() {
        super(BlockBehaviour.Properties.of());
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(BlockStateProperties.POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    public RedstoneRequesterBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RedstoneRequesterBlockEntity(type, pos, state);
    }

    /**
     * Only keeps POWERED in step with the neighbours; in Create, turning on also makes the
     * requester send its encoded order, which this stub does not do.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        boolean powered = level.hasNeighborSignal(pos);
        if (state.getValue(BlockStateProperties.POWERED) != powered)
            level.setBlock(pos, state.setValue(BlockStateProperties.POWERED, powered), Block.UPDATE_ALL);
    }
}
