/*
 * Holds the deferred register for the mod's status effects and adds the radiation effect, which
 * RadiationService gives to players inside radiation zones.
 */
package com.torvafen.icreateordernetworking.registry;

import com.torvafen.icreateordernetworking.radiation.RadiationEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
        DeferredRegister.create(Registries.MOB_EFFECT, "icreate_order_networking");

    /**
     * Registered as icreate_order_networking:radiation; the constructor reference is the supplier,
     * so the effect is built only when the registry fires.
     */
    public static final DeferredHolder<MobEffect, RadiationEffect> RADIATION =
        EFFECTS.register("radiation", RadiationEffect::new);

    private ModEffects() {
    }

    /**
     * Call once with the mod event bus; RADIATION stays unbound until then.
     */
    public static void register(IEventBus modEventBus) {
        EFFECTS.register(modEventBus);
    }
}
