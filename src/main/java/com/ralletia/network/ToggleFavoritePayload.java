/*
 * Packs a block position and an item id into a packet of type "ralletia:toggle_favorite". A
 * composite codec encodes the position first and the id second.
 */
package com.ralletia.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleFavoritePayload(BlockPos pos, ResourceLocation itemId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ToggleFavoritePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ralletia", "toggle_favorite"));

    /**
     * Unlike the recipe payloads, the id here has no presence flag, so the record expects a
     * non-null itemId.
     */
    public static final StreamCodec<ByteBuf, ToggleFavoritePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ToggleFavoritePayload::pos,
            ResourceLocation.STREAM_CODEC, ToggleFavoritePayload::itemId,
            ToggleFavoritePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
