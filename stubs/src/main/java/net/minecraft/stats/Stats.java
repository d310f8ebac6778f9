// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>("minecraft:used");
}
