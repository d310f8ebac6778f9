// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** A typed id: the registry's id and the entry's id in it. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return new ResourceKey<>(registry.identifier(), id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }
}
