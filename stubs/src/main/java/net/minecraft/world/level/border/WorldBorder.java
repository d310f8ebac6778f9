// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** Square border: blocks whose column lies inside the square around the centre are within bounds. */
public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half
                && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
