/*
 * Carries a block position and an item id as a custom packet of type "ralletia:add_to_history".
 * The composite codec writes the position and then the id, and decodes them in that same order
 * into a new record.
 */
package com.ralletia.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AddToHistoryPayload(BlockPos pos, ResourceLocation itemId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AddToHistoryPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ralletia", "add_to_history"));

    /**
     * The pairs must follow the constructor's parameter order, because the decoded values are
     * passed to AddToHistoryPayload::new by position.
     */
    public static final StreamCodec<ByteBuf, AddToHistoryPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, AddToHistoryPayload::pos,
            ResourceLocation.STREAM_CODEC, AddToHistoryPayload::itemId,
            AddToHistoryPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
