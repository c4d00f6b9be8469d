// Host stand-in: plain replacement for Minecraft's ListTag; only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return TAG_LIST; }
    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.value() : ""; }
    @Override public ListTag copy() { ListTag copy = new ListTag(); for (Tag t : this) copy.add(t.copy()); return copy; }
    @Override public String getAsString() { return super.toString(); }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(size());
        // Each element writes its own type id, where Minecraft writes one element type for the
        // whole list and refuses mixed elements.
        for (Tag t : this) { out.writeByte(t.getId()); t.write(out); }
    }

    static ListTag readList(DataInput in) throws IOException {
        ListTag list = new ListTag();
        for (int n = in.readInt(); n > 0; n--) list.add(Tag.read(in.readByte(), in));
        return list;
    }
}
