/*
 * Carries a block's redstone mode and polarity, two auto-craft flags, a list of input direction
 * strings and an optional output direction in one packet. The hand-written codec sets the wire
 * layout: the position, the mode as one byte, three booleans, a VarInt count followed by that many
 * UTF-8 strings, then a flag and the output string only when it is present. decode must read the
 * fields in exactly the order encode writes them, or every later field is misread.
 */
package com.ralletia.network;

import com.ralletia.RalleTiaMod;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.Nullable;

public record UpdateAutoCraftPayload(
    BlockPos pos,
    int redstoneMode,
    boolean redstonePolarity,
    boolean autoCraft,
    boolean autoCraftLocked,
    List<String> inputDirections,
    @Nullable String outputDirection
) implements CustomPacketPayload {

    public static final Type<UpdateAutoCraftPayload> TYPE =
        new Type<>(RalleTiaMod.location("update_auto_craft"));

    public static final StreamCodec<ByteBuf, UpdateAutoCraftPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public UpdateAutoCraftPayload decode(ByteBuf buf) {
            BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
            // The mode is sent as one signed byte, so only values from -128 to 127 come back
            // unchanged. For example, 200 is cast to -56 on encode and read back as -56.
            int redstoneMode = ByteBufCodecs.BYTE.decode(buf);
            boolean redstonePolarity = ByteBufCodecs.BOOL.decode(buf);
            boolean autoCraft = ByteBufCodecs.BOOL.decode(buf);
            boolean autoCraftLocked = ByteBufCodecs.BOOL.decode(buf);

            // The count prefix says how many strings follow. An empty list is sent as count 0 with
            // no strings after it.
            int inputCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<String> inputDirs = new ArrayList<>();
            for (int i = 0; i < inputCount; i++) {
                inputDirs.add(ByteBufCodecs.STRING_UTF8.decode(buf));
            }

            // The flag tells a missing output apart from any string value. An empty string is
            // still written, as a present value.
            boolean hasOutput = ByteBufCodecs.BOOL.decode(buf);
            String outputDir = hasOutput ? ByteBufCodecs.STRING_UTF8.decode(buf) : null;

            return new UpdateAutoCraftPayload(pos, redstoneMode, redstonePolarity,
                    autoCraft, autoCraftLocked, inputDirs, outputDir);
        }

        @Override
        public void encode(ByteBuf buf, UpdateAutoCraftPayload payload) {
            BlockPos.STREAM_CODEC.encode(buf, payload.pos());
            // The cast keeps only the low 8 bits, matching the single byte read in decode.
            ByteBufCodecs.BYTE.encode(buf, (byte) payload.redstoneMode());
            ByteBufCodecs.BOOL.encode(buf, payload.redstonePolarity());
            ByteBufCodecs.BOOL.encode(buf, payload.autoCraft());
            ByteBufCodecs.BOOL.encode(buf, payload.autoCraftLocked());
            ByteBufCodecs.VAR_INT.encode(buf, payload.inputDirections().size());
            for (String dir : payload.inputDirections()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, dir);
            }
            // The presence flag is written first so that decode knows whether a string follows.
            ByteBufCodecs.BOOL.encode(buf, payload.outputDirection() != null);
            if (payload.outputDirection() != null) {
                ByteBufCodecs.STRING_UTF8.encode(buf, payload.outputDirection());
            }
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
