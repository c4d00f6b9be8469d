// Host stand-in: plain replacement for Minecraft's LevelChunk; only the members this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk implements ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }
    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> getBlockEntities() {
        // Minecraft returns the chunk's live map, but this stub builds a fresh filtered copy on
        // each call.
        java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> inChunk = new java.util.LinkedHashMap<>();
        level.hostBlockEntities().forEach((p, be) -> { if (p.getX() >> 4 == pos.x && p.getZ() >> 4 == pos.z) inChunk.put(p, be); });
        return inChunk;
    }
}
