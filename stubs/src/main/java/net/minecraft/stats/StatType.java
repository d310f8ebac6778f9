// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.stats;

public record StatType<T>(String name) {
    public Stat<T> get(T value) { return new Stat<>(this, value); }
}
