// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.event.level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
public class ChunkEvent extends net.neoforged.bus.api.Event {
    private final LevelAccessor level;
    private final ChunkAccess chunk;
    public ChunkEvent(LevelAccessor level, ChunkAccess chunk) { this.level = level; this.chunk = chunk; }
    public LevelAccessor getLevel() { return level; }
    public ChunkAccess getChunk() { return chunk; }
    public static class Load extends ChunkEvent { public Load(LevelAccessor l, ChunkAccess c) { super(l, c); } }
    public static class Unload extends ChunkEvent { public Unload(LevelAccessor l, ChunkAccess c) { super(l, c); } }
}
