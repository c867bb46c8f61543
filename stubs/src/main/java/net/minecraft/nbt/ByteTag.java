// Stand-in for Minecraft's ByteTag: one byte (booleans are stored as 0 or 1).
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    @Override
    public byte getId() { return TAG_BYTE; }
}
