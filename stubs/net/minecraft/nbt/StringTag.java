// Stand-in for Minecraft's net.minecraft.nbt.StringTag: only the members the mod calls.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) { return new StringTag(java.util.Objects.requireNonNull(value)); }

    public String getAsString() { return value; }

    @Override public byte getId() { return TAG_STRING; }

    @Override public String toString() {
        // Always double-quoted here; Minecraft switches to single quotes around text that contains
        // a double quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
