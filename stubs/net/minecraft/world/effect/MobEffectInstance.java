// Host stand-in: plain replacement for Minecraft's MobEffectInstance; only the members this mod calls.
package net.minecraft.world.effect;

import java.util.function.Supplier;

public class MobEffectInstance {
    private final Supplier<? extends MobEffect> effect;
    private int duration;
    private int amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(Supplier<? extends MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public Supplier<? extends MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    /** Takes a stronger instance's amplifier and duration, or a longer duration at the same amplifier; true if it changed. */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier < amplifier || other.amplifier == amplifier && other.duration <= duration) return false;
        amplifier = other.amplifier;
        duration = other.duration;
        return true;
    }

    /** Host hook: one tick of the effect on the entity; false once it has run out. */
    public boolean hostTick(net.minecraft.world.entity.LivingEntity entity) {
        if (duration <= 0) return false;
        MobEffect e = effect.get();
        if (e.shouldApplyEffectTickThisTick(duration, amplifier)) e.applyEffectTick(entity, amplifier);
        duration--;
        return duration > 0;
    }
}
