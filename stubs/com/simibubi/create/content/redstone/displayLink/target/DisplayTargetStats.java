// Host stand-in: plain replacement for Create's display target size; only what this mod needs.
package com.simibubi.create.content.redstone.displayLink.target;

/** How many rows and columns the display being written to has. */
public record DisplayTargetStats(int maxRows, int maxColumns) {
}
