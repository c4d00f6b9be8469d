// Host stand-in: plain replacement for Minecraft's MappedRegistry; a plain id-to-value map that every registry of this stand-in uses.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
        BuiltInRegistries.REGISTRY_LIST.add(this);
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public ResourceLocation getKey(T value) { ResourceLocation id = byValue.get(value); return id != null ? id : defaultKey; }
    /**
     * Falls back to the default's value for an unknown or null id; in Minecraft only a defaulted
     * registry does this, and a plain MappedRegistry gives null.
     */
    @Override public T get(ResourceLocation id) { T value = id == null ? null : byId.get(id); return value != null || defaultKey == null ? value : byId.get(defaultKey); }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
    public ResourceLocation getDefaultKey() { return defaultKey; }

    @Override
    public T register(ResourceLocation id, T value) {
        // This stub has no frozen state, so unlike Minecraft, a late registration never throws.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }
}
