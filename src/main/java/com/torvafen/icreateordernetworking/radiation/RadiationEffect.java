/*
 * Defines a harmful status effect with a green colour that hurts its target on the server, keyed
 * to the entity's own tick count rather than the effect's duration.
 */
package com.torvafen.icreateordernetworking.radiation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class RadiationEffect extends MobEffect {

    public RadiationEffect() {
        super(MobEffectCategory.HARMFUL, 0x43D843);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Returning true asks for applyEffectTick on every tick, so the 40-tick spacing has to be
        // decided there.
        return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Deals magic damage every 40 ticks, scaled by the amplifier.
        if (entity.level() instanceof ServerLevel level && entity.tickCount % 40 == 0) {
            // Amplifier 0 deals 1 damage and amplifier 2 deals 3.
            entity.hurt(level.damageSources().magic(), 1.0F + amplifier);
        }
        return true;
    }
}
