// Host stand-in: plain replacement for the host's DataComponentType: a plain named key for item stack data.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;
    public DataComponentType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
