// Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder: only the members the mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buf);
}
