// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder: only the members the mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buf, V value);
}
