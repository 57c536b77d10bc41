/*
 * Carries a block position and an optional recipe id as a custom packet of type "ralletia:craft".
 * A null recipe id is allowed: the codec wraps it in an Optional for sending and turns it back
 * into null on decode.
 */
package com.ralletia.network;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public record CraftPayload(BlockPos pos, @Nullable ResourceLocation recipeId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CraftPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ralletia", "craft"));

    public static final StreamCodec<ByteBuf, CraftPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, CraftPayload::pos,
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC).map(opt -> opt.orElse(null), Optional::ofNullable), CraftPayload::recipeId,
            CraftPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
