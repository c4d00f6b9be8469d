// Host stand-in: plain replacement for Minecraft's ChunkAccess; only the members this mod calls.
package net.minecraft.world.level.chunk;

public interface ChunkAccess {}
