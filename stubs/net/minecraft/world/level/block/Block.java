// Host stand-in: plain replacement for Minecraft's Block; only the members this mod calls, plus host-only hooks to place and use blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        defaultState = stateDefinition.any();
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void registerDefaultState(BlockState state) { defaultState = state; }
    public final BlockState defaultBlockState() { return defaultState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    /** Host-only: places this block as a player would, returning false when placement is refused. */
    public boolean hostPlace(Level level, BlockPos pos, Player player, ItemStack stack) {
        BlockState state = getStateForPlacement(new BlockPlaceContext(level, pos, player));
        // Placement needs air at the position; the game also accepts replaceable blocks and checks
        // survival and entity collisions.
        if (state == null || !level.getBlockState(pos).isAir()) return false;
        level.setBlock(pos, state, UPDATE_ALL);
        setPlacedBy(level, pos, state, player, stack);
        return true;
    }

    /** Host-only: a right-click with the given hand's stack (an empty one too), item use first, as the game does. */
    public InteractionResult hostUse(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand) {
        BlockHitResult hit = new BlockHitResult(pos);
        ItemInteractionResult result = useItemOn(player.getItemInHand(hand), state, level, pos, player, hand, hit);
        // Any result other than SUCCESS or pass-to-default becomes FAIL, and useWithoutItem runs
        // for either hand; the game keeps results such as CONSUME and falls to useWithoutItem only
        // for the main hand.
        if (result != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION)
            return result == ItemInteractionResult.SUCCESS ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        return useWithoutItem(state, level, pos, player, hit);
    }

    /** Host-only: a player breaking the block. */
    public void hostBreak(Level level, BlockPos pos, Player player) {
        playerWillDestroy(level, pos, level.getBlockState(pos), player);
        // Nothing drops: the block is just set to air.
        level.removeBlock(pos, false);
    }

    /** Host-only: runs a scheduled block tick. */
    public void hostScheduledTick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos) {
        tick(state, level, pos, level.getRandom());
    }

    @Override public String toString() { return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
