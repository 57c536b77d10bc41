// Stand-in for NeoForge's DeferredHolder: the value registered under an id, once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Registry<R> registry;
    private final ResourceLocation id;

    protected DeferredHolder(Registry<R> registry, ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Unregistered ids throw IllegalStateException here; NeoForge's holder throws
        // NullPointerException while unbound.
        if (!registry.containsKey(id)) throw new IllegalStateException("Not registered yet: " + id);
        return (T) registry.get(id);
    }
}
