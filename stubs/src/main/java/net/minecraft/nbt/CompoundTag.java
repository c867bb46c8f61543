// Stand-in for Minecraft's CompoundTag: named tags that keep their types.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public boolean contains(String key) { return tags.containsKey(key); }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public void putInt(String key, int value) { tags.put(key, new IntTag(value)); }

    public void putBoolean(String key, boolean value) { tags.put(key, new ByteTag((byte) (value ? 1 : 0))); }

    public void putString(String key, String value) { tags.put(key, new StringTag(value)); }

    public int getInt(String key) { return tags.get(key) instanceof IntTag t ? t.value() : 0; }

    public boolean getBoolean(String key) { return tags.get(key) instanceof ByteTag t && t.value() != 0; }

    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.value() : ""; }

    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    /** The list under that key when its elements are of that type (or it is empty), else an empty list. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.size() == 0 || l.type == type)) return l;
        return new ListTag();
    }
}
