/*
 * Registers four grinder sound events under the mod's namespace through a deferred register, each
 * one made by a single helper from its path name.
 */
package com.torvafen.icreateordernetworking.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "icreate_order_networking");

    /**
     * Static fields start up in order, and the helper only uses SOUND_EVENTS, which is declared
     * above; it is already set when these calls run.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> GRINDER_IDLE_LOOP = register("grinder_idle_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRINDER_BEGIN = register("grinder_begin");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRINDER_ACTIVE_LOOP = register("grinder_active_loop");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRINDER_METAL = register("grinder_metal");

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("icreate_order_networking", name);
        // The id is built outside the supplier and captured, so grinder_begin becomes
        // icreate_order_networking:grinder_begin; with a variable-range event, hearing distance
        // scales with volume.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * This public method overloads the private helper by parameter type and binds the register to
     * the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }

    private ModSounds() {
    }
}
