// Host stand-in: plain replacement for the host's DataComponentType: a named key for item stack data, with how its value is saved.
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private static final Map<String, DataComponentType<?>> BY_NAME = new ConcurrentHashMap<>();
    private final String name;
    private final Function<T, Tag> save;
    private final Function<Tag, T> load;

    public DataComponentType(String name, Function<T, Tag> save, Function<Tag, T> load) {
        this.name = name;
        this.save = save;
        this.load = load;
        BY_NAME.put(name, this);
    }

    /** Host-only: the saved form of a value of this type. */
    @SuppressWarnings("unchecked")
    public Tag hostSave(Object value) { return save.apply((T) value); }

    /** Host-only: the type saved under this name, or null. */
    public static DataComponentType<?> hostByName(String name) { return BY_NAME.get(name); }

    /** Host-only: reads a value saved by {@link #hostSave}. */
    public T hostLoad(Tag tag) { return load.apply(tag); }

    @Override public String toString() { return name; }
}
