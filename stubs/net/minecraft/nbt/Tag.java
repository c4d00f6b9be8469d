// Host stand-in: plain replacement for Minecraft's Tag; tags write and read themselves with DataOutput/DataInput so saved data survives a restart.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();
    Tag copy();
    void write(DataOutput out) throws IOException;
    String getAsString();

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case TAG_INT: return IntTag.valueOf(in.readInt());
            case TAG_LONG: return LongTag.valueOf(in.readLong());
            case TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case TAG_STRING: return StringTag.valueOf(in.readUTF());
            case TAG_LIST: return ListTag.readList(in);
            case TAG_COMPOUND: return CompoundTag.readCompound(in);
            default: throw new IOException("Unknown tag id " + id);
        }
    }
}
