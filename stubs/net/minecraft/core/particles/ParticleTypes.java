// Stand-in for Minecraft's ParticleTypes: the particles the mod sends.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType COMPOSTER = new SimpleParticleType(ResourceLocation.withDefaultNamespace("composter"));
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(ResourceLocation.withDefaultNamespace("enchant"));

    public record SimpleParticleType(ResourceLocation id) implements ParticleOptions {
        @Override
        public String toString() {
            return id.toString();
        }
    }
}
