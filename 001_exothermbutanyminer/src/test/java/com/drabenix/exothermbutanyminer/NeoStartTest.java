package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import org.junit.jupiter.api.Test;

/** The NeoForge side: FML builds the @Mod classes, and a vein break goes wave by wave through the events. */
class NeoStartTest {

    @Test
    void veinBreaksOverSeveralTicks() throws Exception {
        Host game = Game.start(false);
        String out = Game.run(game, "fill 0 60 3 3 61 4 iron_ore", "give diamond_pickaxe", "mine 0 60 3");
        assertTrue(out.contains("broken after"), out);
        // 15 ores left: 5 went in the tick the origin broke, then 5 a tick.
        assertEquals("10\n", game.exec("count iron_ore"));
        assertEquals("tick 1: broke 5", FabricStartTest.lastTick(game.exec("tick")));
        assertEquals("tick 1: broke 5", FabricStartTest.lastTick(game.exec("tick")));
        assertEquals("0\n", game.exec("count iron_ore"));
    }
}
