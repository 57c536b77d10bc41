// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: only the members the mod calls.
package net.minecraft.nbt;

public final class ByteTag implements Tag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public byte getAsByte() { return value; }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public String toString() { return value + "b"; }
}
