// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel) {}
