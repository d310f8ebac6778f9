// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}
