// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Ids to values in registration order, and back. */
public final class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <T, V extends T> V register(Registry<T> registry, Identifier id, V value) {
        if (registry.byId.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate id " + id);
        registry.ids.put(value, id);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Identifier getKey(T value) { return ids.get(value); }
    /**
     * An unknown id gives null in this stub, unlike the game's block registry, which falls back to
     * air.
     */
    public T getValue(Identifier id) { return byId.get(id); }
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> id) {
        T value = byId.get(id.identifier());
        if (value == null || !id.registry().equals(key.identifier())) throw new NoSuchElementException("Missing " + id);
        return new Holder.Reference<>(id, value);
    }

    @Override public Iterator<T> iterator() { return ids.keySet().iterator(); }
}
