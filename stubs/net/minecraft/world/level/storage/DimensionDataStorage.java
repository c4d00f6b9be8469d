// Host stand-in: plain replacement for Minecraft's DimensionDataStorage: saved data kept per name, written to <dir>/<name>.dat by the host's save.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        Path file = dir.resolve(name + ".dat");
        T data;
        if (Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                // Unlike Minecraft, no data fixing is applied here, and an empty registry lookup
                // is passed instead of the level's registries.
                data = factory.deserializer().apply(CompoundTag.readCompound(in).getCompound("data"), HolderLookup.Provider.EMPTY);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    /** Host-only: the saved data loaded under this name, or null. */
    public SavedData hostGet(String name) { return cache.get(name); }
    public java.util.Set<String> hostNames() { return cache.keySet(); }

    /** Host-only: writes every dirty saved data. */
    public void save() {
        try {
            Files.createDirectories(dir);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                CompoundTag root = new CompoundTag();
                root.put("data", e.getValue().save(new CompoundTag(), HolderLookup.Provider.EMPTY));
                // Unlike Minecraft's gzip-compressed saves, this writes uncompressed NBT with no
                // data version.
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dir.resolve(e.getKey() + ".dat")))) {
                    root.write(out);
                }
                e.getValue().setDirty(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
