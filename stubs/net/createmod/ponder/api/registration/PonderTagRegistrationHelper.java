// Host stand-in: plain replacement for Ponder's tag registration helper; only the members this mod calls.
package net.createmod.ponder.api.registration;

/** Registers Ponder tags by id. */
public interface PonderTagRegistrationHelper<T> {
    void registerTag(T tag);
}
