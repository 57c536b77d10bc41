// Stand-in for NeoForge's PayloadRegistrar: binds payload types to codecs and server handlers.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    /**
     * Every registrar shares this one static map, and this stub only accepts server-bound
     * payloads; NeoForge also takes client-bound and bidirectional ones.
     */
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (TO_SERVER.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
        return this;
    }

    public static boolean hasServerHandler(ResourceLocation id) {
        return TO_SERVER.containsKey(id);
    }

    /** Encodes the payload with its codec, decodes it again and hands it to its server handler. */
    @SuppressWarnings("unchecked")
    public static <T> void deliverToServer(CustomPacketPayload payload, IPayloadContext context) {
        Entry<T> entry = (Entry<T>) TO_SERVER.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("No handler for payload " + payload.type().id());
        ByteBuf buf = Unpooled.buffer();
        try {
            entry.codec().encode(buf, (T) payload);
            entry.handler().handle(entry.codec().decode(buf), context);
        } finally {
            buf.release();
        }
    }
}
