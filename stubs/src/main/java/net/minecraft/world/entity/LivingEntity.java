// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20;

    protected LivingEntity(Level level, float width, float height) { super(level, width, height); }

    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
}
