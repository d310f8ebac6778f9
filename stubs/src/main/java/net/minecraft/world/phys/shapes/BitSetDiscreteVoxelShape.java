// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

/** An x by y by z grid of filled or empty cells. */
public final class BitSetDiscreteVoxelShape {
    final int xSize, ySize, zSize;
    private final BitSet storage;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.zSize = zSize;
        storage = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) { return (x * ySize + y) * zSize + z; }

    public void fill(int x, int y, int z) { storage.set(index(x, y, z)); }

    public boolean isFull(int x, int y, int z) { return storage.get(index(x, y, z)); }

    public boolean isEmpty() { return storage.isEmpty(); }
}
