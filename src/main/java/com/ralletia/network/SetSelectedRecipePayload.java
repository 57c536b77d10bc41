/*
 * Sends a block position and a recipe id that may be null as a packet of type
 * "ralletia:set_selected_recipe". Its wire layout matches CraftPayload: the position, then an
 * optional id.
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

public record SetSelectedRecipePayload(BlockPos pos, @Nullable ResourceLocation recipeId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SetSelectedRecipePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("ralletia", "set_selected_recipe"));

    public static final StreamCodec<ByteBuf, SetSelectedRecipePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SetSelectedRecipePayload::pos,
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC).map(opt -> opt.orElse(null), Optional::ofNullable), SetSelectedRecipePayload::recipeId,
            SetSelectedRecipePayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
