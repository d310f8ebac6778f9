/*
 * Opens the vein menu through modmenu and switches to the tunnel menu, where it flips Preview,
 * Hardness, Reserve and Trigger. It then types depth and size values in the chunk menu and checks
 * the clamping, the saved JSON, and that Reset in each menu restores its defaults.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;
import org.junit.jupiter.api.Test;

/** The tunnel menu (ExtrasScreen) and the chunk menu (ChunkScreen), here on NeoForge. */
class NeoTunnelChunkMenuTest {

    @Test
    void tunnelAndChunkMenusSaveAndReset() throws Exception {
        Host game = Game.start(false);
        // One Trigger click takes the default 2 to 0 (Off), as the saved file shows, and the
        // screen then greys out Hardness and Good Items.
        String screen = Game.run(game, "modmenu", "click Tunnel mode", "click Preview", "click Hardness", "click Reserve",
                "click Trigger", "screen");
        assertTrue(screen.contains("\"Hardness: On\" inactive") && screen.contains("\"Good Items\" inactive"), screen);
        Game.run(game, "click Chunk mode", "type Depth 5", "type Depth x");
        assertEquals(5, Config.chunkDepth, "bad text leaves the value alone");
        Game.run(game, "type Depth 99", "type Chunk size 9999");
        // Depth is capped at 31 and chunk size at 8120.
        assertEquals(31, Config.chunkDepth);
        assertEquals(8120, Config.chunkMaxBlocks);
        Game.run(game, "type Chunk size 3");
        // A size below 256 is raised to 256.
        assertEquals(256, Config.chunkMaxBlocks);
        Game.run(game, "type Chunk size 1000", "click Done");
        String file = Files.readString(Path.of("config/exotherm/exothermbutanyminer.json"));
        for (String saved : new String[] {"\"triggerMode\": 0", "\"chunkMaxBlocks\": 1000", "\"chunkDepth\": 31",
                "\"durabilityReserve\": 5", "\"previewHighlight\": true", "\"hardnessScaling\": true", "\"lastMenu\": \"chunk\""}) {
            assertTrue(file.contains(saved), saved + " in " + file);
        }
        // lastMenu was saved as chunk, so the menu key reopens the chunk menu.
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick", "click Reset");
        assertEquals(256, Config.chunkMaxBlocks);
        assertEquals(1, Config.chunkDepth);
        // The chunk menu's Reset also resets trigger, preview and hardness.
        assertEquals(2, Config.triggerMode);
        assertFalse(Config.previewHighlightEnabled || Config.hardnessScalingEnabled);
        Game.run(game, "click Vein mode", "click Tunnel mode", "click Preview", "click Reserve", "click Reset");
        assertFalse(Config.previewHighlightEnabled);
        // One Reserve click had set 5, and the tunnel menu's Reset brings it back to 2.
        assertEquals(2, Config.durabilityReserve);
    }
}
