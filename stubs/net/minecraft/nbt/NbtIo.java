// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Typed binary form. Root: type id (10), name (empty), compound payload.
 * Compound payload: entries of (type id, name, payload), closed by a 0 byte.
 * List payload: element type id, int length, payloads. Strings use DataOutput.writeUTF.
 */
public final class NbtIo {
    private static final int TAG_END = 0;

    private NbtIo() {}

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        int type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag b -> out.writeByte(b.getAsByte());
            case IntTag i -> out.writeInt(i.getAsInt());
            case LongTag l -> out.writeLong(l.getAsLong());
            case StringTag s -> out.writeUTF(s.getAsString());
            case ListTag list -> {
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag t : list) writePayload(t, out);
            }
            case CompoundTag c -> {
                for (String key : c.getAllKeys()) {
                    Tag t = c.get(key);
                    out.writeByte(t.getId());
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(TAG_END);
            }
            default -> throw new IOException("Cannot write tag type " + tag.getId());
        }
    }

    /**
     * Only byte, int, long, string, list and compound ids are read here, and others throw
     * IOException, whereas Minecraft also reads short, float, double and the array types and stops
     * reading past a nesting depth of 512, which this stub does not check.
     */
    private static Tag readPayload(int type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                int elementType = in.readByte();
                int length = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) list.add(readPayload(elementType, in));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                int entryType;
                while ((entryType = in.readByte()) != TAG_END) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(entryType, in));
                }
                return compound;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
