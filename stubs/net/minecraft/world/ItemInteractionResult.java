// Host stand-in: plain replacement for Minecraft's ItemInteractionResult; only the members this mod calls.
package net.minecraft.world;

public enum ItemInteractionResult { SUCCESS, CONSUME, PASS_TO_DEFAULT_BLOCK_INTERACTION, SKIP_DEFAULT_BLOCK_INTERACTION, FAIL }
