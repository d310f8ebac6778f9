// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
