// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/** A grid shape spread over the unit cube: each filled cell is a box of 1/size per side. */
public final class CubeVoxelShape extends VoxelShape {
    private final BitSetDiscreteVoxelShape shape;

    public CubeVoxelShape(BitSetDiscreteVoxelShape shape) { this.shape = shape; }

    @Override
    public List<AABB> toAabbs() {
        List<AABB> out = new ArrayList<>();
        double dx = 1.0 / shape.xSize, dy = 1.0 / shape.ySize, dz = 1.0 / shape.zSize;
        for (int x = 0; x < shape.xSize; x++)
            for (int y = 0; y < shape.ySize; y++)
                for (int z = 0; z < shape.zSize; z++)
                    if (shape.isFull(x, y, z)) out.add(new AABB(x * dx, y * dy, z * dz, (x + 1) * dx, (y + 1) * dy, (z + 1) * dz));
        return out;
    }

    @Override public boolean isEmpty() { return shape.isEmpty(); }
}
