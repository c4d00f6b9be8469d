// Host stand-in: plain replacement for Minecraft's CompoundTag; a map of named tags, with a plain binary form for saved data.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public boolean contains(String key) { return tags.containsKey(key); }
    public boolean contains(String key, int type) { Tag t = tags.get(key); return t != null && t.getId() == type; }
    public boolean isEmpty() { return tags.isEmpty(); }
    public int size() { return tags.size(); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public void remove(String key) { tags.remove(key); }
    public void putString(String key, String value) { tags.put(key, StringTag.valueOf(value)); }
    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }
    public void putLong(String key, long value) { tags.put(key, LongTag.valueOf(value)); }
    public void putDouble(String key, double value) { tags.put(key, DoubleTag.valueOf(value)); }
    /**
     * Stored as an IntTag, where Minecraft stores a ByteTag; getBoolean reads it back through
     * getInt, so the pair agrees only within this stub.
     */
    public void putBoolean(String key, boolean value) { tags.put(key, IntTag.valueOf(value ? 1 : 0)); }
    /**
     * Saved as the UUID's text in a StringTag, where Minecraft saves four ints in an int array;
     * hasUUID and getUUID parse that text.
     */
    public void putUUID(String key, UUID value) { putString(key, value.toString()); }
    public String getString(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    public int getInt(String key) { Tag t = tags.get(key); return t instanceof IntTag i ? i.value() : t instanceof LongTag l ? (int) l.value() : 0; }
    public long getLong(String key) { Tag t = tags.get(key); return t instanceof LongTag l ? l.value() : t instanceof IntTag i ? i.value() : 0L; }
    public double getDouble(String key) { Tag t = tags.get(key); return t instanceof DoubleTag d ? d.value() : t instanceof IntTag i ? i.value() : t instanceof LongTag l ? l.value() : 0D; }
    public boolean getBoolean(String key) { return getInt(key) != 0; }
    public boolean hasUUID(String key) { try { UUID.fromString(getString(key)); return true; } catch (IllegalArgumentException e) { return false; } }
    public UUID getUUID(String key) { return UUID.fromString(getString(key)); }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).getId() == elementType)) return l;
        return new ListTag();
    }
    @Override public CompoundTag copy() { CompoundTag copy = new CompoundTag(); tags.forEach((k, v) -> copy.tags.put(k, v.copy())); return copy; }
    @Override public String getAsString() { return tags.toString(); }
    @Override public String toString() { return getAsString(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }

    @Override
    public void write(DataOutput out) throws IOException {
        // Writes a count, then key, type id and payload for each entry; Minecraft writes the type
        // id before the name and ends with a zero end tag, so the two forms don't mix.
        out.writeInt(tags.size());
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeByte(e.getValue().getId());
            e.getValue().write(out);
        }
    }

    public static CompoundTag readCompound(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(in.readByte(), in));
        }
        return tag;
    }
}
