package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drabenix.exothermbutanyminer.mixin.CategorySortOrderAccessor;

import host.Host;
import org.junit.jupiter.api.Test;

/** The Fabric side: the agent applies the mixins, and a vein break goes wave by wave through them. */
class FabricStartTest {

    @Test
    void mixinsAppliedAndVeinBreaksOverSeveralTicks() throws Exception {
        Host game = Game.start(true);
        // Runs only when the accessor mixin replaced its body.
        assertTrue(CategorySortOrderAccessor.exotherm$sortOrder().size() > 0);
        String out = Game.run(game, "fill 0 60 3 3 61 4 iron_ore", "give diamond_pickaxe", "mine 0 60 3");
        assertTrue(out.contains("broken after"), out);
        // 15 ores left: 5 went in the tick the origin broke, then 5 a tick.
        assertEquals("10\n", game.exec("count iron_ore"));
        assertEquals("tick 1: broke 5", lastTick(game.exec("tick")));
        assertEquals("tick 1: broke 5", lastTick(game.exec("tick")));
        assertEquals("0\n", game.exec("count iron_ore"));
    }

    static String lastTick(String out) {
        return out.strip().replaceAll("^tick \\d+", "tick 1");
    }
}
