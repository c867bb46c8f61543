// Stand-in for Minecraft's IntTag: one 32-bit integer.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public byte getId() { return TAG_INT; }
}
