// Host stand-in: plain replacement for Create's PackagerBlock: placed against an inventory it faces away from it.
package com.simibubi.create.content.logistics.packager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.neoforged.neoforge.capabilities.Capabilities;

public final class PackagerBlock extends Block implements EntityBlock {
    /** The side the packager pushes packages out of; its inventory sits on the opposite side. */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    public final BlockEntityType<PackagerBlockEntity> type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);

    public PackagerBlock() {
        super(BlockBehaviour.Properties.of());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** Faces away from the first neighbouring inventory; with none, the way the player looks. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        for (Direction side : Direction.values()) {
            if (context.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, context.getClickedPos().relative(side), side.getOpposite()) != null) {
                return defaultBlockState().setValue(FACING, side.getOpposite());
            }
        }
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    public PackagerBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PackagerBlockEntity(type, pos, state);
    }
}
