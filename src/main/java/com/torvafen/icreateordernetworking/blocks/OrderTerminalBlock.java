/*
 * Keeps a two-block terminal consistent. Placement is refused unless the space above is air,
 * setPlacedBy writes the upper half, and breaking either half removes the other. Only the lower
 * half carries a block entity, so an interaction first resolves the lower position before reading
 * it. On the server, a use claims an unconfigured terminal and stops if the player lacks factory
 * access. Otherwise it probes the six neighbours of each half and counts every successful binding.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.logistics.StockLinkBindingData;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Two blocks tall Order Terminal; the lower half holds the terminal's block entity. The screen is
 * opened on the client by OrderTerminalClientEvents, and the first server-side use claims the
 * terminal for the player. Each use also binds the Network Statistics blocks and Terminal Loggers
 * touching either half, and the Create stock links touching the lower half, to the terminal's
 * factory, as far as the player may bind them.
 */
public final class OrderTerminalBlock extends BaseEntityBlock {
	public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

	public OrderTerminalBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// New states start as the lower half; the upper half is only ever written explicitly by
		// setPlacedBy.
		registerDefaultState(stateDefinition.any().setValue(HALF, DoubleBlockHalf.LOWER));
	}

	@Override
	public MapCodec<OrderTerminalBlock> codec() {
		return MapCodec.unit(this);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(HALF);
	}

	/**
	 * Returning null cancels the placement; a returned state is the lower half.
	 */
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The upper half needs a free block above the clicked position.
		return context.getLevel().getBlockState(context.getClickedPos().above()).isAir() ? defaultBlockState() : null;
	}

	@Override
	public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
		// The upper half copies the placed state with HALF flipped, and UPDATE_ALL notifies
		// neighbours and sends the change to clients.
		level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
	}

	@Override
	public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
		// The partner is above a lower half and below an upper half. It is removed only while it
		// is still this block, so a different block in that spot is left alone.
		BlockPos otherHalf = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		if (level.getBlockState(otherHalf).is(this)) level.removeBlock(otherHalf, false);
		return super.playerWillDestroy(level, pos, state, player);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// The upper half gets no block entity; all terminal state lives in the lower half.
		return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new OrderTerminalBlockEntity(pos, state) : null;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Clicks on the upper half are redirected one block down, where the block entity is.
		BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
		if (!(level.getBlockEntity(lowerPos) instanceof OrderTerminalBlockEntity terminal)) return InteractionResult.PASS;
		// On the client the use just reports success; claiming and binding happen only on the
		// server.
		if (level.isClientSide) return InteractionResult.SUCCESS;

		// When claimIfUnconfigured returns true, the message reports private access if no party
		// team id is recorded and shared access otherwise.
		if (terminal.claimIfUnconfigured(player.getUUID())) {
			player.displayClientMessage(Component.literal(
				"Order Terminal claimed; access is " + (terminal.getFactoryPartyTeamId() == null
					? "private to you."
					: "shared with your current FTB party.")
			), true);
		}
		// A player without factory access still gets SUCCESS, but nothing is bound.
		if (!terminal.canAccessFactory(player.getUUID())) return InteractionResult.SUCCESS;
		int bound = 0;
		// The same array element is used as half in the stock-link test below, so the reference
		// comparison with lowerPos holds only for the first pass.
		for (BlockPos half : new BlockPos[] {lowerPos, lowerPos.above()}) {
			for (Direction side : Direction.values()) {
				BlockEntity neighbour = level.getBlockEntity(half.relative(side));
				// The alternatives short-circuit in order, so each neighbour position counts at
				// most once. Stock links are tried only beside the lower half and only in a
				// ServerLevel. Example: a logger east of the lower half plus a statistics block
				// west of the upper half give bound = 2.
				if (neighbour instanceof NetworkStatisticsBlockEntity stats && stats.bindFactoryFrom(player.getUUID(), terminal)
					|| neighbour instanceof TerminalLoggerBlockEntity logger && logger.bindFactory(player.getUUID(),
						terminal.getFactoryId(), terminal.getFactoryOwnerId(), terminal.getFactoryPartyTeamId())
					|| half == lowerPos && level instanceof ServerLevel server && StockLinkBindingData.get(server).bind(server, half.relative(side), player.getUUID(), terminal)) bound++;
			}
		}
		// No message is shown when nothing bound, so repeat uses with no new neighbours stay
		// silent.
		if (bound > 0) player.displayClientMessage(Component.literal("Bound " + bound + " block(s) to this Order Terminal's factory."), true);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}
}
