// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final float width, height;
    private Vec3 position = Vec3.ZERO, deltaMovement = Vec3.ZERO;
    private float xRot, yRot;
    private boolean removed, shiftKeyDown;
    public int tickCount;
    private final UUID uuid = UUID.randomUUID();

    protected Entity(Level level, float width, float height) { this.level = level; this.width = width; this.height = height; }

    public Level level() { return level; }

    public UUID getUUID() { return uuid; }

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(getX()), (int) Math.floor(getY()), (int) Math.floor(getZ())); }

    public AABB getBoundingBox() {
        return new AABB(getX() - width / 2, getY(), getZ() - width / 2, getX() + width / 2, getY() + height, getZ() + width / 2);
    }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }

    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public float getXRot() { return xRot; }
    public void setXRot(float pitch) { xRot = pitch; }
    public void setYRot(float yaw) { yRot = yaw; }

    /** Horizontal facing from the yaw: 0 south, 90 west, 180 north, 270 east. */
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * In the game discard also records a removal reason and tells the level at once; here only the
     * flag is set.
     */
    public void discard() { removed = true; }

    public void tick() { tickCount++; }

    public void playerTouch(Player player) {
    }

    /** Falls with gravity and air drag, landing on top of the first non-air block below. */
    protected void moveWithGravity() {
        // Unlike the game's collision against block shapes, only the one block under the new
        // position is tested, with no walls or ceilings; landing just halves the sideways speed.
        Vec3 m = deltaMovement.add(0, -0.04, 0);
        double x = getX() + m.x, y = getY() + m.y, z = getZ() + m.z;
        int floor = (int) Math.floor(y);
        if (m.y < 0 && !level.getBlockState(new BlockPos((int) Math.floor(x), floor, (int) Math.floor(z))).isAir()) {
            y = floor + 1;
            m = new Vec3(m.x * 0.5, 0, m.z * 0.5);
        }
        setPos(x, y, z);
        deltaMovement = m.scale(0.98);
    }
}
