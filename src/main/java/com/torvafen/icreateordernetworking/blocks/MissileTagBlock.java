/*
 * Provides a block whose block entity is a missile tag. A use on the server sets the tag's team
 * from the player's team key and hands over the stack in the used hand, which may be empty. The
 * player then sees the tag's missile id and team in the action bar. The block keeps no state of
 * its own, so it serializes with a unit codec and renders as a plain model.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.orders.OrderTeamAccess;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Missile Tag block; using it with an item stores the player's team and that item as the tag's banner. */
public final class MissileTagBlock extends BaseEntityBlock {
	public MissileTagBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<MissileTagBlock> codec() {
		// With no configurable fields, the codec encodes nothing and decodes to this same
		// instance.
		return MapCodec.unit(this);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new MissileTagBlockEntity(pos, state);
	}

	@Override
	protected ItemInteractionResult useItemOn(
		ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
		InteractionHand hand, BlockHitResult hit) {
		// A missing block entity, or one of another type, falls through to the default block
		// interaction.
		if (!(level.getBlockEntity(pos) instanceof MissileTagBlockEntity tag)) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// The client reports success without touching the tag; it is configured only by the
		// server-side call below.
		if (level.isClientSide) return ItemInteractionResult.SUCCESS;
		// A server-side player that is not a ServerPlayer cannot give a team key, so the use
		// fails.
		if (!(player instanceof ServerPlayer serverPlayer)) return ItemInteractionResult.FAIL;

		// The first argument is passed as null; the team comes from OrderTeamAccess.teamKey and
		// the stack is the one in the used hand, empty or not.
		tag.configureIdentity(null, OrderTeamAccess.teamKey(serverPlayer), stack);
		// The values are read back from the tag after configuring, and a blank team name is shown
		// as none.
		player.displayClientMessage(Component.literal("Missile Tag " + tag.getMissileId()
			+ " team: " + (tag.getTeamName().isBlank() ? "none" : tag.getTeamName())), true);
		return ItemInteractionResult.SUCCESS;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}
}
