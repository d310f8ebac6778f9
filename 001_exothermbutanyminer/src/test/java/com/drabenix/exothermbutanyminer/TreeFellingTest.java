package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import org.junit.jupiter.api.Test;

/** Tree felling on Fabric: a tree felled with an axe, its leaves decayed and a sapling replanted, each switchable. */
class TreeFellingTest {

    @Test
    void axeFellsTreeThenLeavesDecayAndSaplingIsReplanted() throws Exception {
        Host game = Game.start(true);
        Game.run(game, "fill -2 63 -2 40 63 8 dirt", "give oak_sapling 4", "give diamond_axe",
                "fill 1 66 1 5 69 5 oak_leaves", "fill 3 64 3 3 68 3 oak_log", "mine 3 64 3", "tick 2");
        assertEquals("0\n", game.exec("count oak_log"));
        assertEquals("0\n", game.exec("count oak_leaves"));
        assertEquals("minecraft:oak_sapling[stage=0]\n", game.exec("block 3 64 3"));
        assertTrue(game.exec("inv").contains("slot 1: 3 minecraft:oak_sapling"), "the sapling came from the inventory");

        // Switched off: the leaves stay and nothing is planted.
        Config.leafDecayEnabled = false;
        Config.autoReplantEnabled = false;
        Game.run(game, "fill 12 66 1 16 69 5 oak_leaves", "fill 14 64 3 14 68 3 oak_log", "mine 14 64 3", "tick 2");
        assertEquals("0\n", game.exec("count oak_log"));
        assertEquals("minecraft:oak_leaves[distance=7,persistent=false]\n", game.exec("block 14 69 3"));
        assertEquals("minecraft:air\n", game.exec("block 14 64 3"));

        // Logs among player-placed leaves are no natural tree: only the mined log goes.
        Game.run(game, "fill 23 66 1 27 69 5 oak_leaves[persistent=true]", "fill 25 64 3 25 68 3 oak_log",
                "mine 25 64 3", "tick 2");
        assertEquals("4\n", game.exec("count oak_log"));

        // Pale oak only grows from a 2x2 square: three saplings plant none of the four spots.
        Config.autoReplantEnabled = true;
        Game.run(game, "give pale_oak_sapling 3", "give diamond_axe", "fill 34 66 0 39 69 5 pale_oak_leaves",
                "fill 36 64 2 37 68 3 pale_oak_log", "mine 36 64 2", "tick 6");
        assertEquals("0\n", game.exec("count pale_oak_log"));
        assertEquals("0\n", game.exec("count pale_oak_sapling"));
    }
}
