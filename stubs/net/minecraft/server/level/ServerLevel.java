// Host stand-in: plain replacement for Minecraft's ServerLevel; only the members this mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final RandomSource random = RandomSource.create(0L);
    private final Set<ChunkPos> forced = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public RandomSource getRandom() { return random; }
    public List<ServerPlayer> players() { return server.getPlayerList().getPlayers(); }
    public boolean setChunkForced(int x, int z, boolean add) { ChunkPos pos = new ChunkPos(x, z); return add ? forced.add(pos) : forced.remove(pos); }
    public <T> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public ChunkSource getChunkSource() { return (x, z) -> new LevelChunk(this, new ChunkPos(x, z)); }

    public interface ChunkSource { LevelChunk getChunkNow(int x, int z); }
}
