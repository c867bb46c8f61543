// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListTag implements Tag, Iterable<Tag> {
    final List<Tag> list = new ArrayList<>();
    byte type;

    @Override
    public byte getId() { return TAG_LIST; }

    public boolean add(Tag tag) {
        if (!list.isEmpty() && tag.getId() != type) return false;
        type = tag.getId();
        return list.add(tag);
    }

    public int size() { return list.size(); }

    /** The string at that index, or "" where it holds no string. */
    public String getString(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.value() : "";
    }

    @Override
    public Iterator<Tag> iterator() { return list.iterator(); }
}
