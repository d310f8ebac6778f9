/*
 * Builds a 5 by 3 field of ripe wheat on farmland with one half-grown plant in it, mines one
 * corner on the NeoForge path with every block allowed, and checks that each ripe plant came back
 * at age 0 while the unripe one was left standing.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import org.junit.jupiter.api.Test;

/** Crop harvest on NeoForge: a mature wheat field is harvested and replanted, seeds from the inventory then the drops. */
class NeoCropHarvestTest {

    @Test
    void matureWheatFieldIsHarvestedAndReplanted() throws Exception {
        Host game = Game.start(false);
        Config.blockPreset = Config.BLOCK_PRESET_ALL;
        Game.run(game, "fill 2 63 2 6 63 4 farmland", "fill 2 64 2 6 64 4 wheat[age=7]", "setblock 4 64 3 wheat[age=3]",
                "give wheat_seeds 3", "give iron_hoe", "mine 2 64 2", "tick 3");
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 4; z++) {
                // The plant at 4 64 3 was age 3, so it is neither harvested nor reset.
                String expected = x == 4 && z == 3 ? "minecraft:wheat[age=3]" : "minecraft:wheat[age=0]";
                assertEquals(expected, game.exec("block " + x + " 64 " + z).strip(), x + " " + z);
            }
        }
        // The three seeds are used up before any seed from the drops.
        assertTrue(game.player().getInventory().getItem(1).isEmpty(), "the 3 seeds held were planted first");
    }
}
