/*
 * A redstone-driven block that shows its power state through LIT and, while powered, sets fire to
 * empty cells beside it that already touch something flammable. On the server, placement and
 * neighbour changes schedule a tick one game tick later. tick syncs LIT with the neighbour signal
 * and, while power lasts, tries ignition and reschedules itself every 10 ticks. The loop stops on
 * the first unpowered tick until a neighbour change starts it again.
 */
package com.torvafen.icreateordernetworking.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class MissileThrusterBlock extends Block {
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public MissileThrusterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts unlit; the first scheduled tick corrects this if the block is placed next to
        // power.
        this.registerDefaultState(this.stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!level.isClientSide()) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide()) {
            level.scheduleTick(pos, this, 1);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        boolean powered = level.hasNeighborSignal(pos);
        if (state.getValue(LIT) != powered) {
            state = state.setValue(LIT, powered);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
        // Returns without rescheduling, which ends the periodic loop.
        if (!powered) {
            return;
        }

        // Only existing flammable supports can ignite; the block never creates fuel.
        for (Direction direction : Direction.values()) {
            BlockPos airPos = pos.relative(direction);
            // Only air cells directly beside the thruster can receive fire.
            if (!level.getBlockState(airPos).isAir()) {
                continue;
            }
            for (Direction supportDirection : Direction.values()) {
                BlockPos supportPos = airPos.relative(supportDirection);
                BlockState support = level.getBlockState(supportPos);
                // The face queried is the side of the support that faces the air cell; a support
                // north of the cell is asked about its south face.
                if (support.isFlammable(level, supportPos, supportDirection.getOpposite())) {
                    // One-in-three chance per qualifying air cell per tick.
                    if (random.nextInt(3) == 0) {
                        level.setBlockAndUpdate(airPos, Blocks.FIRE.defaultBlockState());
                    }
                    // Stops at the first flammable support so each air cell gets at most one roll
                    // per tick.
                    break;
                }
            }
        }
        // Keeps the check running every 10 ticks for as long as the block stays powered.
        level.scheduleTick(pos, this, 10);
    }
}
