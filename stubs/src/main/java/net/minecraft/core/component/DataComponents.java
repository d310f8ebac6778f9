// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.core.component;

import net.minecraft.world.item.component.Tool;

public final class DataComponents {
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("minecraft:tool");

    private DataComponents() {}
}
