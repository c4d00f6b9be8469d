// Host stand-in: plain replacement for Ponder's PonderPlugin; only the members this mod calls.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

/** A mod's Ponder registrations, handed to {@link net.createmod.ponder.foundation.PonderIndex#addPlugin}. */
public interface PonderPlugin {
    String getModId();

    default void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
    }

    default void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
    }
}
