// Stand-in for Minecraft's net.minecraft.nbt.LongTag: only the members the mod calls.
package net.minecraft.nbt;

public final class LongTag implements Tag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    public long getAsLong() { return value; }

    @Override public byte getId() { return TAG_LONG; }
    @Override public String toString() { return value + "L"; }
}
