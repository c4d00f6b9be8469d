// Host stand-in: plain replacement for Ponder's WorldSectionElement; only what this mod needs.
package net.createmod.ponder.api.element;

/** Marker for a section of the scene world that can be shown and moved on its own. */
public interface WorldSectionElement {
}
