// Host stand-in: plain replacement for Ponder's tag registration helper; only the members this mod calls.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

/** Starts Ponder tags by id; a tag is recorded once its builder registers it. */
public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(ResourceLocation location);
}
