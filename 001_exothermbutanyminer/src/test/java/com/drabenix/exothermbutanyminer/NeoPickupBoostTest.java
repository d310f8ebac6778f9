/*
 * Mines a 3x2x2 coal vein (12 ores) on a stone floor with pickup boost on and checks that the
 * drops and orbs reached the player; then it switches boost off, mines a second vein of the same
 * size and checks that its 12 drops and all the orbs stay where it stood.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Pickup boost on NeoForge: a chain's drops and XP are pulled to the player and picked up; switched off they stay. */
class NeoPickupBoostTest {

    @Test
    void chainDropsAndXpReachThePlayerOnlyWhileBoostIsOn() throws Exception {
        Host game = Game.start(false);
        Game.run(game, "fill 3 61 -7 7 61 6 stone", "fill 4 62 4 6 63 5 coal_ore", "fill 4 62 -6 6 63 -5 coal_ore",
                "give diamond_pickaxe", "mine 4 63 4", "tick 30");
        // The entity listing must end with the player, which the test takes to mean that no item
        // or orb is left.
        assertTrue(game.exec("entities").strip().endsWith("ServerPlayer at 0.5 64.0 0.5"), "all drops and orbs picked up");
        assertEquals(12, game.player().getInventory().getItem(1).getCount(), "12 coal");
        assertTrue(game.player().totalExperience > 0);

        Config.pickupBoostEnabled = false;
        Game.run(game, "mine 4 63 -5", "tick 30");
        // Slot 1 still holds the 12 coal from the first vein.
        assertEquals(12, game.player().getInventory().getItem(1).getCount(), "nothing more picked up");
        AABB vein = new AABB(2, 60, -9, 9, 65, -2);
        assertEquals(12, game.level().getEntitiesOfClass(ItemEntity.class, vein).size(), "the drops lie where the vein was");
        // Every entity in a wide box except the player must lie inside the vein's box, so no orb
        // was pulled away.
        assertEquals(game.level().getEntitiesOfClass(Entity.class, new AABB(-1e3, 0, -1e3, 1e3, 300, 1e3)).size() - 1,
                game.level().getEntitiesOfClass(Entity.class, vein).size(), "and so do the orbs");
    }
}
