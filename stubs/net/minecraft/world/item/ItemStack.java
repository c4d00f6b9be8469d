// Host stand-in: plain replacement for Minecraft's ItemStack: an item, a count and a map of data components, saved with it.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public boolean isEmpty() { return this == EMPTY || item == null || count <= 0; }
    /**
     * An empty stack gives null here, where the game gives the air item.
     */
    public Item getItem() { return isEmpty() ? null : item; }
    public boolean is(Item other) { return !isEmpty() && item == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int value) { if (this != EMPTY) count = value; }
    public void shrink(int amount) { setCount(count - amount); }
    public void grow(int amount) { setCount(count + amount); }
    public int getMaxStackSize() { return item == null ? 64 : item.getDefaultMaxStackSize(); }
    public ItemStack copy() { return copyWithCount(count); }
    public ItemStack split(int amount) { int taken = Math.min(amount, count); ItemStack part = copyWithCount(taken); shrink(taken); return part; }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T set(DataComponentType<? super T> type, T value) { if (this != EMPTY) components.put(type, value); return value; }
    public void remove(DataComponentType<?> type) { components.remove(type); }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(a.components, b.components);
    }
    public static boolean matches(ItemStack a, ItemStack b) { return isSameItemSameComponents(a, b) && a.getCount() == b.getCount(); }
    public net.minecraft.nbt.CompoundTag save(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        tag.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item)));
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
            components.forEach((type, value) -> saved.put(type.toString(), type.hostSave(value)));
            tag.put("components", saved);
        }
        return tag;
    }

    /**
     * There is no empty check, so an empty stack is written like any other; the game throws when
     * asked to save an empty stack.
     */
    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) { return save(registries, new net.minecraft.nbt.CompoundTag()); }

    public static java.util.Optional<ItemStack> parse(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        ItemStack stack = parseOptional(registries, tag);
        return stack.isEmpty() ? java.util.Optional.empty() : java.util.Optional.of(stack);
    }

    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) return EMPTY;
        // A missing count reads as 0, giving an empty stack, and any count is accepted; the game's
        // codec defaults a missing count to 1 and limits its range.
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        net.minecraft.nbt.CompoundTag saved = tag.getCompound("components");
        for (String name : saved.getAllKeys()) {
            DataComponentType<?> type = DataComponentType.hostByName(name);
            if (type != null) stack.components.put(type, type.hostLoad(saved.get(name)));
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
