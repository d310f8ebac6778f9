package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Deque;

import host.Host;
import net.minecraft.server.level.ServerPlayerGameMode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Vein, tunnel, chunk, tool protection and hardness jobs, played in the host. Each loader has its own copy of
 * the break handling (Fabric mixins + ExothermButAnyminer, NeoForge events + AnyminerNeoForgeMain), so
 * FabricChainJobsTest and NeoChainJobsTest run these same games on their loader.
 */
abstract class ChainJobs {
    private static Host game;

    abstract boolean fabric();

    @BeforeEach
    void setUp() throws Exception {
        if (game == null) game = Game.start(fabric());
        Config.lastMenu = "vein";
        Config.hardnessScalingEnabled = false;
        Config.durabilityReserve = 2;
        Config.chunkDepth = 1;
        game.exec("tp 0.5 64 0.5");
    }

    private static String run(String... lines) {
        return Game.run(game, lines);
    }

    private static int count(String block) {
        return Integer.parseInt(game.exec("count " + block).strip());
    }

    private static String block(int x, int y, int z) {
        return game.exec("block " + x + " " + y + " " + z).strip();
    }

    @Test
    void veinTakesItsOreFamilyUpToTheChainSize() {
        // 300 ores: a deepslate layer under two iron layers, a coal ore touching them.
        run("fill 0 40 3 9 42 12 iron_ore", "fill 0 40 3 9 40 12 deepslate_iron_ore", "setblock 10 42 3 coal_ore",
                "give diamond_pickaxe", "mine 0 42 3", "tick 60");
        // chainMaxBlocks 256, the origin included; deepslate joined the iron, coal did not.
        assertEquals(44, count("iron_ore") + count("deepslate_iron_ore"));
        assertEquals(1, count("coal_ore"));
        // A stone pickaxe breaks diamond ore but takes none with it.
        run("fill 0 36 3 2 36 3 diamond_ore", "give stone_pickaxe", "mine 0 36 3", "tick 2");
        assertEquals(2, count("diamond_ore"));
    }

    @Test
    void veinSkipsUnloadedOutOfBorderAndUnbuildableSpots() {
        run("give diamond_pickaxe", "fill 13 30 3 18 30 3 gold_ore", "fill 5 20 3 12 20 3 gold_ore");
        game.level().chunkLoadRadius = 0;
        try {
            // Only the player's chunk is loaded: x 16..18 stay.
            run("mine 13 30 3", "tick 2");
        } finally {
            game.level().chunkLoadRadius = 8;
        }
        assertEquals(3 + 8, count("gold_ore"));
        game.level().getWorldBorder().setSize(20);
        try {
            // The border ends at x 10: x 10..12 stay.
            run("mine 5 20 3", "tick 2");
        } finally {
            game.level().getWorldBorder().setSize(5.9999968E7);
        }
        assertEquals(3 + 3, count("gold_ore"));
        // An adventure-mode player may not build: the origin breaks with a can_break tool, nothing chains.
        run("fill 0 10 3 3 10 3 iron_ore", "gamemode adventure", "give diamond_pickaxe can_break=iron_ore",
                "mine 0 10 3", "tick 2", "gamemode survival");
        assertEquals(3, count("iron_ore"));
    }

    @Test
    void tunnelCutsThreeByThreeAcrossTheFacing() {
        Config.lastMenu = "tunnel";
        run("fill -2 63 3 2 67 4 end_stone", "give diamond_pickaxe", "mine 0 65 3", "tick 2");
        // Facing south: x -1..1, y 64..66 at z 3 only.
        assertEquals(41, count("end_stone"));
        assertEquals("minecraft:air", block(1, 66, 3));
        assertEquals("minecraft:end_stone", block(2, 65, 3));
        assertEquals("minecraft:end_stone", block(0, 65, 4));
        // Looking straight down: the flat 3x3 around the block below.
        run("fill -2 62 -1 2 62 1 end_stone", "mine 0 62 0", "tick 2");
        assertEquals(47, count("end_stone"));
        assertEquals("minecraft:air", block(1, 62, 1));
        assertEquals("minecraft:end_stone", block(2, 62, 0));
    }

    @Test
    void chunkDigsTheOriginsChunkDownToItsDepth() {
        Config.lastMenu = "chunk";
        Config.chunkDepth = 2;
        run("fill 10 50 0 20 53 3 deepslate", "give diamond_pickaxe", "mine 12 53 1", "tick 12");
        // Layers 53 and 52 of chunk 0 (x 10..15): 48 of 176.
        assertEquals(128, count("deepslate"));
        assertEquals("minecraft:air", block(15, 52, 3));
        assertEquals("minecraft:deepslate", block(16, 53, 1));
        assertEquals("minecraft:deepslate", block(12, 51, 1));
        // A 16x16x2 field: chunkMaxBlocks 256 of 512.
        run("fill 0 40 0 15 41 15 cobbled_deepslate", "mine 5 41 5", "tick 60");
        assertEquals(256, count("cobbled_deepslate"));
        // A bare hand punches dirt, but not netherrack, which needs a pickaxe.
        run("give air", "fill 0 70 5 3 70 6 dirt", "fill 0 72 5 1 72 5 netherrack", "mine 0 70 5", "mine 0 72 5", "tick 2");
        assertEquals(0, count("dirt"));
        assertEquals(1, count("netherrack"));
    }

    @Test
    void toolProtection() throws ReflectiveOperationException {
        run("fill 0 20 3 3 21 4 copper_ore", "give iron_pickaxe damage=249");
        // This hit would break the tool: the break is refused.
        assertTrue(run("mine 0 20 3").contains("not broken"));
        if (fabric()) {
            // BlockBreakMixin's refusal leaves no break capture behind on this thread.
            Field captures = ServerPlayerGameMode.class.getDeclaredField("CAPTURES");
            captures.setAccessible(true);
            assertTrue(((ThreadLocal<Deque<?>>) captures.get(null)).get().isEmpty());
        }
        assertEquals(16, count("copper_ore"));
        // 10 uses left, reserve 2: the origin and 7 more, the tool left at 248.
        run("give iron_pickaxe damage=240", "mine 0 20 3", "tick 3");
        assertEquals(8, count("copper_ore"));
        assertTrue(run("inv").contains("damage 248/250"));
        // 40 ores each: the origin and 5 go in the first tick, then the wave stops.
        run("give diamond_pickaxe", "fill 0 10 3 9 11 4 copper_ore", "mine 0 10 3", "give stone_pickaxe", "tick 10");
        assertEquals(8 + 34, count("copper_ore"));
        run("give diamond_pickaxe", "fill 0 5 3 9 6 4 copper_ore", "mine 0 5 3", "disconnect", "tick 10",
                "connect local", "tick 10");
        assertEquals(8 + 34 * 2, count("copper_ore"));
        run("fill 0 0 3 9 1 4 copper_ore", "mine 0 0 3", "tp 0.5 64 300.5", "tick 10", "tp 0.5 64 0.5", "tick 10");
        assertEquals(8 + 34 * 3, count("copper_ore"));
    }

    @Test
    void hardnessScalingSlowsTheFirstBreakToTheWholeChain() {
        Config.hardnessScalingEnabled = true;
        String out = run("fill 0 0 20 3 1 21 emerald_ore", "give diamond_pickaxe", "mine 0 0 20");
        // 16 ores of 12 ticks each with a diamond pickaxe.
        assertTrue(out.contains("progress 0.0052 per tick") && out.contains("broken after 193 ticks"), out);
    }
}
