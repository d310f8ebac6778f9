// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() { super(false); }

    /** Advances the game time and ticks every entity, then forgets the removed ones. */
    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }
}
