// Host stand-in: plain replacement for Minecraft's LivingEntity; only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private final List<MobEffectInstance> effects = new ArrayList<>();

    protected LivingEntity(Level level) { super(level); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (amount <= 0) return false;
        health = Math.max(0.0F, health - amount);
        return true;
    }

    /** Adds the effect, or updates the instance of that effect the entity already has, as the game does. */
    public boolean addEffect(MobEffectInstance effect) {
        for (MobEffectInstance active : effects) if (active.getEffect().get() == effect.getEffect().get()) return active.update(effect);
        return effects.add(effect);
    }
    public List<MobEffectInstance> getActiveEffects() { return effects; }

    /** Host hook: runs one tick of every active effect, dropping those that ran out. */
    public void hostTickEffects() { effects.removeIf(e -> !e.hostTick(this)); }
}
