/*
 * Two Fabric tests drive the vein menu with the host's click, type and scroll commands. The first
 * flips each toggle and sets the chain size, then checks the clamping to 256..8120, the JSON saved
 * on esc and what Reset restores. The second steps the block preset through all, manual and
 * ore-and-logs, toggles one search row and checks allowedBlocks, then checks what Reset restores.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import host.Host;
import org.junit.jupiter.api.Test;

/** The vein menu (ConfigScreen) driven from the host; its values reach Config and the saved file. */
class VeinMenuTest {

    @Test
    void tuningLandsInConfigAndFileAndResets() throws Exception {
        Host game = Game.start(true);
        // The config was just deleted, so the menu key opens the vein menu.
        Game.run(game, "key key.exothermbutanyminer.open_menu", "tick", "click Leaf decay", "click Replant",
                "click Pickup boost", "click Preview", "click Hardness", "click Trigger", "type Chain size 512", "type Chain size abc");
        // "abc" does not parse, so 512 stays.
        assertEquals(512, Config.chainMaxBlocks, "bad text leaves the value alone");
        game.exec("type Chain size 99999");
        // 99999 is capped at 8120.
        assertEquals(8120, Config.chainMaxBlocks);
        game.exec("type Chain size 9");
        // 9 is raised to the minimum of 256.
        assertEquals(256, Config.chainMaxBlocks);
        game.exec("type Chain size 700");
        // The tuning column scrolls to the reserve slider and the sibling-mod button.
        String screen = Game.run(game, "scroll 300 100 -1", "scroll 300 100 -1", "scroll 300 100 -1", "click Reserve", "screen");
        // One Trigger click gives 0 (Off), which greys Hardness; this menu writes "ON" where the
        // tunnel menu writes "On".
        assertTrue(screen.contains("\"Hardness: ON\" inactive"), "trigger Off greys hardness: " + screen);
        assertTrue(screen.contains("\"Good Items\" inactive"), screen);
        // Closing the menu writes the file read next.
        game.exec("esc");
        String file = Files.readString(Path.of("config/exotherm/exothermbutanyminer.json"));
        for (String saved : new String[] {"\"triggerMode\": 0", "\"leafDecay\": false", "\"autoReplant\": false", "\"pickupBoost\": false",
                "\"chainMaxBlocks\": 700", "\"durabilityReserve\": 5", "\"previewHighlight\": true", "\"hardnessScaling\": true"}) {
            assertTrue(file.contains(saved), saved + " in " + file);
        }
        // Reset restores trigger 2, the three toggles on, preview and hardness off, chain size 256
        // and reserve 2.
        Game.run(game, "modmenu", "click Reset");
        assertEquals(2, Config.triggerMode);
        assertTrue(Config.leafDecayEnabled && Config.autoReplantEnabled && Config.pickupBoostEnabled);
        assertFalse(Config.previewHighlightEnabled || Config.hardnessScalingEnabled);
        assertEquals(256, Config.chainMaxBlocks);
        assertEquals(2, Config.durabilityReserve);
    }

    @Test
    void presetsSearchScrollAndRowToggle() throws Exception {
        Host game = Game.start(true);
        // The preset cycles from Ore & Logs to All, then Manual, then Ore & Logs again.
        Game.run(game, "modmenu", "click Preset");
        assertEquals(Config.BLOCK_PRESET_ALL, Config.blockPreset);
        assertTrue(Config.isBlockAllowedId("minecraft:stone"));
        game.exec("click Preset");
        assertEquals(Config.BLOCK_PRESET_MANUAL, Config.blockPreset);
        assertTrue(Config.allowedBlocks.contains("minecraft:oak_leaves"), "manual is seeded from the preset it leaves");
        game.exec("click Preset");
        assertEquals(Config.BLOCK_PRESET_ORE_LOGS, Config.blockPreset);
        // Ore & Logs keeps allowedBlocks empty, so the preset alone decides what chains.
        assertTrue(Config.allowedBlocks.isEmpty());
        // "_log" lists acacia_log, birch_log, ...; one notch down puts birch_log in the first row.
        Game.run(game, "type Search blocks _log", "scroll 100 150 -1", "click 100 100");
        // Clicking a row under Ore & Logs switches to Manual and unticks that row, birch_log.
        assertEquals(Config.BLOCK_PRESET_MANUAL, Config.blockPreset);
        assertFalse(Config.allowedBlocks.contains("minecraft:birch_log"));
        assertTrue(Config.allowedBlocks.contains("minecraft:acacia_log") && Config.allowedBlocks.contains("minecraft:iron_ore"),
                "the rest of Ore & Logs stays on");
        game.exec("click 100 100");
        // A second click on the same row ticks it again.
        assertTrue(Config.allowedBlocks.contains("minecraft:birch_log"));
        game.exec("click Reset");
        assertEquals(Config.BLOCK_PRESET_ORE_LOGS, Config.blockPreset);
        // Reset returns to Ore & Logs and empties the manual list.
        assertTrue(Config.allowedBlocks.isEmpty());
    }
}
