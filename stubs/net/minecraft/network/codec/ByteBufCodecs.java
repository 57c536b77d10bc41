// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: only the members the mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);

    /** LEB128: 7 bits per byte, low group first, high bit set on all but the last byte (at most 5 bytes). */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, v) -> {
                int value = v;
                while ((value & ~0x7F) != 0) {
                    buf.writeByte((value & 0x7F) | 0x80);
                    value >>>= 7;
                }
                buf.writeByte(value);
            },
            buf -> {
                int result = 0;
                for (int shift = 0; shift < 35; shift += 7) {
                    byte b = buf.readByte();
                    result |= (b & 0x7F) << shift;
                    if ((b & 0x80) == 0) return result;
                }
                // This stub throws IllegalArgumentException where Minecraft throws
                // DecoderException.
                throw new IllegalArgumentException("VarInt longer than 5 bytes");
            });

    /** VarInt byte count, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> {
                byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
                VAR_INT.encode(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int len = VAR_INT.decode(buf);
                // This stub has no length cap. Minecraft's STRING_UTF8 limits text to 32767
                // characters and reports bad lengths with DecoderException or EncoderException.
                if (len < 0 || len > buf.readableBytes()) {
                    throw new IllegalArgumentException("Bad string length " + len + " (readable " + buf.readableBytes() + ")");
                }
                return buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
            });

    /** A boolean presence flag, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of(
                (buf, opt) -> {
                    buf.writeBoolean(opt.isPresent());
                    opt.ifPresent(v -> codec.encode(buf, v));
                },
                buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }
}
