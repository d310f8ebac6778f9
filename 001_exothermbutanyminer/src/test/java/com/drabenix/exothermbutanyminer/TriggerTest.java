/*
 * Lays three 4x2 ore layers and mines them under trigger 1 (Sneak), 0 (Off) and 2 in creative,
 * counting what is left after each. It then allows every block and mines an unripe wheat, a door
 * and a sapling, each the first of a row of four, to show that they break alone.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.Host;
import org.junit.jupiter.api.Test;

/** Trigger rules on Fabric: Sneak and Off triggers; creative players, unripe crops, doors and saplings never chain. */
class TriggerTest {

    @Test
    void chainsOnlyWhenTheTriggerAndTheBlockAllowIt() throws Exception {
        Host game = Game.start(true);
        Game.run(game, "fill 0 60 3 3 60 4 iron_ore", "fill 0 58 3 3 58 4 copper_ore", "fill 0 56 3 3 56 4 gold_ore",
                "give diamond_pickaxe");
        Config.triggerMode = 1;
        Game.run(game, "mine 0 60 3", "tick 3");
        // Of 8 iron ores, only the one mined goes while standing.
        assertEquals("7\n", game.exec("count iron_ore"), "Sneak: no chain standing");
        Game.run(game, "sneak on", "mine 1 60 3", "tick 3");
        assertEquals("0\n", game.exec("count iron_ore"), "Sneak: chains sneaking");
        Config.triggerMode = 0;
        // The first mine still runs sneaking, since sneak is not switched off until after it, yet
        // under Off it breaks one ore; the two mines take 2 of 8.
        Game.run(game, "mine 0 58 3", "sneak off", "mine 1 58 3", "tick 3");
        assertEquals("6\n", game.exec("count copper_ore"), "Off: never chains");

        Config.triggerMode = 2;
        Game.run(game, "gamemode creative", "mine 0 56 3", "tick 3", "gamemode survival");
        // Trigger 2 in creative breaks only the one gold ore mined.
        assertEquals("7\n", game.exec("count gold_ore"), "creative never chains");

        Config.blockPreset = Config.BLOCK_PRESET_ALL;
        Game.run(game, "fill 0 63 6 3 63 6 farmland", "fill 0 64 6 3 64 6 wheat[age=7]", "setblock 0 64 6 wheat[age=6]",
                "fill 0 64 8 3 64 8 oak_door", "fill 0 63 10 3 63 10 dirt", "fill 0 64 10 3 64 10 oak_sapling",
                "give diamond_axe", "mine 0 64 6", "mine 0 64 8", "mine 0 64 10", "tick 3");
        // The three ripe age-7 plants next to it stay, because the mined origin was unripe.
        assertEquals("3\n", game.exec("count wheat"), "an unripe crop breaks alone");
        assertEquals("3\n", game.exec("count oak_door"), "a door breaks alone");
        assertEquals("3\n", game.exec("count oak_sapling"), "a sapling breaks alone");
    }
}
