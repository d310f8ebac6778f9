// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {}

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        List<AABB> box = List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
        return new VoxelShape() {
            @Override public List<AABB> toAabbs() { return box; }
        };
    }

    public static VoxelShape block() { return box(0, 0, 0, 1, 1, 1); }
}
