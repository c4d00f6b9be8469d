/*
 * Plays grinder sounds on the server for a scrapper: a repeating loop cue whose rate depends on
 * whether it is crushing, plus one-shot sounds when startCrushing or stopCrushing changes that
 * state. cueTimer counts ticks between cues and is reset on each change of state, so the loop cue
 * never lands right on top of the transition sound.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.registry.ModBlockEntities;
import com.torvafen.icreateordernetworking.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ScrapperBlockEntity extends BlockEntity {
	private static final int IDLE_CUE_INTERVAL_TICKS = 100;
	private static final int ACTIVE_CUE_INTERVAL_TICKS = 40;
	private static final float IDLE_VOLUME = 0.45F;
	private static final float ACTIVE_VOLUME = 0.75F;

	private int cueTimer;
	private boolean crushing;

	public ScrapperBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.SCRAPPER.get(), pos, state);
	}

	/**
	 * cueTimer is pre-incremented, so an idle scrapper plays on the 100th tick after a reset and
	 * then every 100 ticks; one that is crushing does so every 40.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, ScrapperBlockEntity scrapper) {
		if (level.isClientSide) return;

		int interval = scrapper.crushing ? ACTIVE_CUE_INTERVAL_TICKS : IDLE_CUE_INTERVAL_TICKS;
		if (++scrapper.cueTimer < interval) return;

		scrapper.cueTimer = 0;
		if (scrapper.crushing) {
			scrapper.playCue(ModSounds.GRINDER_ACTIVE_LOOP.get(), ACTIVE_VOLUME, 1.0F);
		} else {
			scrapper.playCue(ModSounds.GRINDER_IDLE_LOOP.get(), IDLE_VOLUME, 1.0F);
		}
	}

	/**
	 * Repeated calls do nothing, so the begin sound plays once per transition, and resetting the
	 * timer delays the first active loop cue by 40 ticks.
	 */
	public void startCrushing() {
		if (crushing) return;

		crushing = true;
		cueTimer = 0;
		playCue(ModSounds.GRINDER_BEGIN.get(), ACTIVE_VOLUME, 1.0F);
	}

	/**
	 * Likewise plays the metal sound once, and the idle cue first follows 100 ticks later.
	 */
	public void stopCrushing() {
		if (!crushing) return;

		crushing = false;
		cueTimer = 0;
		playCue(ModSounds.GRINDER_METAL.get(), ACTIVE_VOLUME, 1.0F);
	}

	public boolean isCrushing() {
		return crushing;
	}

	private void playCue(SoundEvent sound, float volume, float pitch) {
		if (level == null || level.isClientSide) return;

		// A null player in playSound on the server lets every nearby player hear the cue.
		level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, volume, pitch);
	}
}
