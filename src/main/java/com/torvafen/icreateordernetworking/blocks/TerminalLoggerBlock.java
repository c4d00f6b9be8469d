/*
 * Defines the terminal logger block in two variants chosen by the brass flag, each placed facing
 * the player with a fixed box shape and backed by a TerminalLoggerBlockEntity that ticks only on
 * the server. Using the block first claims an unowned logger, then refuses anyone without access.
 * A brass logger takes a held item as its filter; with an empty hand, sneaking toggles the clicked
 * face as an input (or clears the brass filter on the output face), and a plain use steps the
 * output face to the next direction.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Terminal Logger block with a rotatable output face and toggleable input faces;
 * the brass variant also supports an item filter.
 */
public final class TerminalLoggerBlock extends BaseEntityBlock {
	/**
	 * Set only at placement; the output face used by the interactions is a separate value held by
	 * the block entity.
	 */
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	/**
	 * A box inset 2 pixels from each side and 12 pixels tall.
	 */
	private static final VoxelShape SHAPE = Shapes.box(2.0 / 16.0, 0.0, 2.0 / 16.0, 14.0 / 16.0, 12.0 / 16.0, 14.0 / 16.0);

	/** True for brass terminal loggers, which support item filtering. */
	private final boolean brass;

	public TerminalLoggerBlock(BlockBehaviour.Properties properties, boolean brass) {
		super(properties);
		this.brass = brass;
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	public MapCodec<TerminalLoggerBlock> codec() {
		// The unit codec always returns this instance, so the brass flag is carried by the
		// instance and not encoded.
		return MapCodec.unit(this);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// The opposite of the placer's horizontal facing, so the front looks back at the player.
		return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
	}

	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TerminalLoggerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// Clients get no ticker, and createTickerHelper yields one only when the type matches the
		// registered terminal logger type.
		return level.isClientSide
			? null
			: createTickerHelper(
				type,
				ModBlockEntities.TERMINAL_LOGGER.get(),
				(tickerLevel, pos, tickerState, blockEntity) -> TerminalLoggerBlockEntity.serverTick(
					tickerLevel,
					pos,
					tickerState,
					blockEntity
				)
			);
	}

	@Override
	protected ItemInteractionResult useItemOn(
		ItemStack stack,
		BlockState state,
		Level level,
		BlockPos pos,
		Player player,
		InteractionHand hand,
		BlockHitResult hit
	) {
		if (!(level.getBlockEntity(pos) instanceof TerminalLoggerBlockEntity logger)) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}

		// Claiming runs only on the server, before any access check, so the first player to use
		// the block becomes its owner.
		if (!level.isClientSide && !logger.isConfigured() && logger.bindOwnerIfUnconfigured(player.getUUID())) {
			player.displayClientMessage(Component.literal(
				"Terminal Logger claimed; access is " + (logger.getOwnerPartyTeamId() == null
					? "private to you."
					: "shared with your current FTB party.")
			), true);
			return ItemInteractionResult.SUCCESS;
		}
		// The client reports success without checking anything; the server makes the real
		// decision.
		if (level.isClientSide) return ItemInteractionResult.SUCCESS;
		if (!logger.hasAccess(player.getUUID())) {
			player.displayClientMessage(Component.literal("You do not have access to this Terminal Logger."), true);
			return ItemInteractionResult.FAIL;
		}

		// A brass logger with a held item sets the filter to that item's registry id and returns
		// FAIL if the block entity rejects it.
		if (brass && !stack.isEmpty()) {
			ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
			if (logger.setFilterItemId(itemId)) {
				player.displayClientMessage(Component.literal("Brass Terminal Logger filter: " + itemId), true);
				return ItemInteractionResult.SUCCESS;
			}

			return ItemInteractionResult.FAIL;
		}

		// not a brass logger or an empty hand: fall back to the default interaction
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	@Override
	protected InteractionResult useWithoutItem(
		BlockState state,
		Level level,
		BlockPos pos,
		Player player,
		BlockHitResult hit
	) {
		if (!(level.getBlockEntity(pos) instanceof TerminalLoggerBlockEntity logger)) return InteractionResult.PASS;
		// On the client every use reports success; claiming, access checks and face changes all
		// run on the server.
		if (level.isClientSide) return InteractionResult.SUCCESS;

		if (!logger.isConfigured() && logger.bindOwnerIfUnconfigured(player.getUUID())) {
			player.displayClientMessage(Component.literal(
				"Terminal Logger claimed; access is " + (logger.getOwnerPartyTeamId() == null
					? "private to you."
					: "shared with your current FTB party.")
			), true);
			return InteractionResult.SUCCESS;
		}
		if (!logger.hasAccess(player.getUUID())) {
			player.displayClientMessage(Component.literal("You do not have access to this Terminal Logger."), true);
			return InteractionResult.FAIL;
		}

		// Sneaking acts on the face that was clicked, not on FACING.
		if (player.isShiftKeyDown()) {
			Direction facing = hit.getDirection();
			// The output face cannot be toggled as an input: on brass a sneak-click there clears
			// the filter, and on andesite it only shows a hint.
			if (facing == logger.getOutputDirection()) {
				if (brass) {
					logger.setFilterItemId(null);
					player.displayClientMessage(Component.literal("Brass Terminal Logger filter cleared."), true);
					return InteractionResult.SUCCESS;
				}
				player.displayClientMessage(Component.literal(
					"That face is the output. Change the output first to use it as an input."
				), true);
				return InteractionResult.SUCCESS;
			}

			// The message is shown only when setInputEnabled reports a change, but the use still
			// counts as a success.
			boolean enabled = !logger.isInputEnabled(facing);
			if (logger.setInputEnabled(facing, enabled)) {
				player.displayClientMessage(Component.literal(
					"Terminal Logger " + facing.getName() + " input " + (enabled ? "enabled" : "disabled") + "."
				), true);
			}
			return InteractionResult.SUCCESS;
		}

		// Steps through all six directions in the order N, E, S, W, down, up and back to N; for
		// example, an output facing WEST moves to DOWN.
		Direction nextOutput = switch (logger.getOutputDirection()) {
			case NORTH -> Direction.EAST;
			case EAST -> Direction.SOUTH;
			case SOUTH -> Direction.WEST;
			case WEST -> Direction.DOWN;
			case DOWN -> Direction.UP;
			case UP -> Direction.NORTH;
		};
		logger.setOutputDirection(nextOutput);
		player.displayClientMessage(Component.literal((brass ? "Brass" : "Andesite") + " Terminal Logger output: " + nextOutput.getName()), true);
		return InteractionResult.SUCCESS;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	/** Returns whether this variant supports an item filter. */
	public boolean supportsFiltering() {
		return brass;
	}
}
