// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.core;

import java.util.NoSuchElementException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantments;

/** The registries a level sees: the built-in ones plus the enchantments. */
public final class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    private RegistryAccess() {}

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        for (Registry<?> r : new Registry<?>[] {BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, Enchantments.REGISTRY}) {
            if (r.key().equals(key)) return (Registry<T>) r;
        }
        throw new NoSuchElementException("Missing registry " + key);
    }
}
