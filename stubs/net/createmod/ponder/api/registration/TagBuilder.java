// Host stand-in: plain replacement for Ponder's tag builder; only the members this mod calls.
package net.createmod.ponder.api.registration;

/** Builds one Ponder tag; {@link #register} records it. */
public interface TagBuilder {
    void register();
}
