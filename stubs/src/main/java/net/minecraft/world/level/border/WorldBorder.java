// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Square border around 0, 0: blocks whose column lies inside the square are within bounds. */
public class WorldBorder {
    private double size = 5.9999968E7;

    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > -half && pos.getX() < half && pos.getZ() + 1 > -half && pos.getZ() < half;
    }
}
