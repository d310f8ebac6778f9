/*
 * Sets up eight plant kinds side by side on Fabric with every block allowed. It mines one block of
 * each with an iron axe, letting three ticks pass after each so that each chain ends before the
 * next starts, then reads every block back. Cane and cactus keep an age-0 block at the base with
 * air above, and hanging vines keep the block under their anchor. Cocoa and wart are reset to age
 * 0, the chorus leaves a new flower on its stem, and berry plants are picked, not broken.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import org.junit.jupiter.api.Test;

/** Plant harvest on Fabric: upright and hanging plants, cane, cocoa, wart, chorus harvested and replanted; berries picked. */
class PlantHarvestTest {

    @Test
    void plantsAreHarvestedPickedAndReplanted() throws Exception {
        Host game = Game.start(true);
        Config.blockPreset = Config.BLOCK_PRESET_ALL;
        // The water beside the sand lets the cane stand, since cane needs water next to the block
        // it grows on.
        Game.run(game,
                // cane broken at its base is replanted (here from its own drops)
                "setblock 0 63 3 water", "setblock 0 63 2 sand", "fill 0 64 2 0 66 2 sugar_cane",
                "setblock 2 63 2 sand", "fill 2 64 2 2 66 2 cactus",
                "setblock 4 70 2 netherrack", "fill 4 67 2 4 69 2 weeping_vines_plant", "setblock 4 66 2 weeping_vines",
                "fill 6 64 2 6 65 2 jungle_log", "setblock 7 64 2 cocoa[age=2,facing=west]", "setblock 7 65 2 cocoa[age=2,facing=west]",
                "fill 9 63 2 11 63 2 soul_sand", "fill 9 64 2 11 64 2 nether_wart[age=3]",
                "setblock 13 63 2 end_stone", "fill 13 64 2 13 65 2 chorus_plant", "setblock 13 66 2 chorus_flower",
                "fill 15 63 2 17 63 2 grass_block", "fill 15 64 2 17 64 2 sweet_berry_bush[age=3]",
                "setblock 19 70 2 stone", "fill 19 67 2 19 69 2 cave_vines_plant[berries=true]", "setblock 19 66 2 cave_vines[berries=true]",
                "give iron_axe");
        // Cane is mined at its base, cactus and both vines in the middle, chorus at its flower and
        // the berry bushes at the first bush.
        for (String at : new String[] {"0 64 2", "2 65 2", "4 68 2", "7 64 2", "9 64 2", "13 66 2", "15 64 2", "19 67 2"}) {
            Game.run(game, "mine " + at, "tick 3");
        }
        String[][] expected = {
                {"0 64 2", "minecraft:sugar_cane[age=0]"}, {"0 66 2", "minecraft:air"},
                {"2 64 2", "minecraft:cactus[age=0]"}, {"2 66 2", "minecraft:air"},
                {"4 69 2", "minecraft:weeping_vines_plant"}, {"4 66 2", "minecraft:air"},
                // the pod faces the log it hangs on
                {"7 64 2", "minecraft:cocoa[age=0,facing=west]"}, {"7 65 2", "minecraft:cocoa[age=0,facing=west]"},
                {"9 64 2", "minecraft:nether_wart[age=0]"}, {"11 64 2", "minecraft:nether_wart[age=0]"},
                {"13 64 2", "minecraft:chorus_flower[age=0]"}, {"13 65 2", "minecraft:air"},
                {"16 64 2", "minecraft:sweet_berry_bush[age=1]"}, {"17 64 2", "minecraft:sweet_berry_bush[age=1]"},
                {"19 68 2", "minecraft:cave_vines_plant[berries=false]"}, {"19 66 2", "minecraft:cave_vines[age=0,berries=false]"}};
        // The block command's output ends in a newline, which strip removes before the compare.
        for (String[] e : expected) assertEquals(e[1], game.exec("block " + e[0]).strip(), e[0]);
    }
}
