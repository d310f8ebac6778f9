package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import host.Host;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The preview outline on Fabric (VeinPreviewMixin): the outline covers exactly what the break then takes. */
class PreviewTest {

    @Test
    void outlineIsWhatTheBreakTakes() throws Exception {
        check(Game.start(true));
    }

    /** Vein (trimmed to a worn tool), tunnel and chunk: each preview against the break that follows. */
    static void check(Host game) {
        Game.run(game, "fill 0 60 3 3 61 4 iron_ore", "setblock 4 60 3 gold_ore", "give diamond_pickaxe damage=1552");
        assertTrue(game.exec("look 0 60 3").startsWith("1 outlines"), "preview off: the game's own outline only");
        Config.previewHighlightEnabled = true;
        assertPreviewIsBreak(game, 7);
        Config.lastMenu = "tunnel";
        Game.run(game, "fill 0 60 3 3 61 4 stone", "give diamond_pickaxe");
        assertPreviewIsBreak(game, 4);
        Config.lastMenu = "chunk";
        Game.run(game, "fill 0 60 3 3 61 4 stone");
        assertPreviewIsBreak(game, 8);
    }

    private static void assertPreviewIsBreak(Host game, int size) {
        Set<BlockPos> shown = new HashSet<>();
        for (String line : game.exec("look 0 60 3").split("\n")) {
            // The game's own outline of the block under the crosshair has its own colour.
            if (!line.startsWith("outline") || line.endsWith("66000000")) continue;
            // "outline x0 y0 z0 .. x1 y1 z1 color c": every block inside the box.
            String[] w = line.split(" ");
            for (int x = (int) Double.parseDouble(w[1]); x < Double.parseDouble(w[5]); x++)
                for (int y = (int) Double.parseDouble(w[2]); y < Double.parseDouble(w[6]); y++)
                    for (int z = (int) Double.parseDouble(w[3]); z < Double.parseDouble(w[7]); z++) shown.add(new BlockPos(x, y, z));
        }
        Set<BlockPos> solid = new HashSet<>();
        for (int x = 0; x <= 4; x++)
            for (int y = 60; y <= 61; y++)
                for (int z = 3; z <= 4; z++) if (!game.level().getBlockState(new BlockPos(x, y, z)).isAir()) solid.add(new BlockPos(x, y, z));
        Game.run(game, "mine 0 60 3", "tick 5");
        solid.removeIf(p -> !game.level().getBlockState(p).isAir());
        assertEquals(size, shown.size(), shown + " outlined");
        assertEquals(shown, solid);
    }
}
