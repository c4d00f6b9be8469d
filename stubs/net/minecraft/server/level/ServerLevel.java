// Host stand-in: plain replacement for Minecraft's ServerLevel; only the members this mod calls.
package net.minecraft.server.level;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    /**
     * Fixed seed 0, so rolls repeat from run to run; the real level's random is not created with a
     * fixed seed.
     */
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
    /**
     * Only records the position in a set; no chunk is loaded or kept loaded as the real level
     * does.
     */
    public boolean setChunkForced(int x, int z, boolean add) { ChunkPos pos = new ChunkPos(x, z); return add ? forced.add(pos) : forced.remove(pos); }
    /**
     * Sends nothing and returns 0; the real level sends the particles to nearby players and
     * returns how many it reached.
     */
    public <T> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    /**
     * Builds a new chunk on every call and never returns null; the real chunk source returns the
     * loaded chunk, or null when it is not loaded.
     */
    public ChunkSource getChunkSource() { return (x, z) -> new LevelChunk(this, new ChunkPos(x, z)); }

    /** Host-only: writes every block, its property values and its block entity's data to <dir>/blocks.dat. */
    public void hostSaveBlocks(Path file) {
        ListTag blocks = new ListTag();
        for (BlockPos pos : hostBlockPositions()) {
            BlockState state = getBlockState(pos);
            CompoundTag entry = new CompoundTag();
            entry.putLong("pos", pos.asLong());
            entry.putString("block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            for (Property<?> property : state.getBlock().getStateDefinition().getProperties())
                entry.putInt("p_" + property.getName(), property.getPossibleValues().indexOf(state.getValue((Property) property)));
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) entry.put("entity", blockEntity.saveWithoutMetadata(HolderLookup.Provider.EMPTY));
            blocks.add(entry);
        }
        CompoundTag root = new CompoundTag();
        root.put("blocks", blocks);
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) { root.write(out); }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host-only: places the blocks saved by hostSaveBlocks and loads their block entities. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void hostLoadBlocks(Path file) {
        if (!Files.exists(file)) return;
        CompoundTag root;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) { root = CompoundTag.readCompound(in); }
        catch (IOException e) { throw new UncheckedIOException(e); }
        ListTag blocks = root.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag entry = blocks.getCompound(i);
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.getString("block"))).defaultBlockState();
            for (Property property : state.getBlock().getStateDefinition().getProperties())
                state = state.setValue(property, (Comparable) property.getPossibleValues().get(entry.getInt("p_" + property.getName())));
            setBlock(pos, state, 0);
            if (entry.contains("entity") && getBlockEntity(pos) != null)
                getBlockEntity(pos).loadWithComponents(entry.getCompound("entity"), HolderLookup.Provider.EMPTY);
        }
    }

    public interface ChunkSource { LevelChunk getChunkNow(int x, int z); }
}
