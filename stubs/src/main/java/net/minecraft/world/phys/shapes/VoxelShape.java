// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape made of boxes, in block units (0..1 for one block). */
public abstract class VoxelShape {
    public abstract List<AABB> toAabbs();

    public boolean isEmpty() { return toAabbs().isEmpty(); }
}
