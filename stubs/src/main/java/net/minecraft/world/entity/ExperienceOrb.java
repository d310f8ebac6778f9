// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level, 0.5f, 0.5f);
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() { return value; }

    @Override
    public void tick() {
        super.tick();
        moveWithGravity();
    }

    @Override
    public void playerTouch(Player player) {
        player.giveExperiencePoints(value);
        discard();
    }
}
