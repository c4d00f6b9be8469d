/*
 * Provides a block that toggles its block entity's crushing state on each server-side use. The
 * block entity is driven every server tick through ScrapperBlockEntity.serverTick, and clients get
 * no ticker. The block itself holds no state, so its codec is a unit and it renders as a plain
 * model.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Scrapper block; using it starts or stops its crushing cycle. */
public final class ScrapperBlock extends BaseEntityBlock {
	public ScrapperBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public MapCodec<ScrapperBlock> codec() {
		return MapCodec.unit(this);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ScrapperBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// createTickerHelper yields a ticker only when the requested type is the registered
		// SCRAPPER type. On the client this returns null, so crushing progress runs only on the
		// server.
		return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.SCRAPPER.get(), ScrapperBlockEntity::serverTick);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		// Without a scrapper block entity at this position, the use passes on to other handlers.
		if (!(level.getBlockEntity(pos) instanceof ScrapperBlockEntity scrapper)) return InteractionResult.PASS;
		// The client only reports success; the crushing state is changed on the server alone.
		if (level.isClientSide) return InteractionResult.SUCCESS;

		// Each use flips the state: a crushing scrapper stops and an idle one starts, so two uses
		// return it to where it began.
		if (scrapper.isCrushing()) scrapper.stopCrushing();
		else scrapper.startCrushing();
		return InteractionResult.SUCCESS;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}
}
