/*
 * Points Config.init at a JUnit temp directory, calls Config.load, and checks the file written
 * under an exotherm subfolder and the static fields it fills. Each test runs init on its own fresh
 * directory before load, so no test reads a file another one wrote.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file, its defaults, migration and round trip. */
class ConfigTest {

    @TempDir Path dir;

    /**
     * The path the tests expect the config to live at, built here and not taken from Config.
     */
    private Path file() {
        return dir.resolve("exotherm").resolve("exothermbutanyminer.json");
    }

    @Test
    void firstLoadWritesDefaults() throws Exception {
        Config.init(dir);
        Config.load();
        assertTrue(Files.exists(file()));
        assertTrue(Files.readString(file()).contains("\"chainMaxBlocks\": 256"));
        assertEquals(2, Config.triggerMode);
        assertEquals(Config.BLOCK_PRESET_ORE_LOGS, Config.blockPreset);
    }

    @Test
    void oldPathIsMovedAndLegacyTriggerMigrated() throws Exception {
        // A file at the old top-level spot, holding the invertTrigger key in place of triggerMode
        // and a chainMaxBlocks of 100, below the minimum.
        Files.writeString(dir.resolve("exothermbutanyminer.json"), "{\"invertTrigger\": false, \"chainMaxBlocks\": 100}");
        Config.init(dir);
        Config.load();
        assertFalse(Files.exists(dir.resolve("exothermbutanyminer.json")));
        assertTrue(Files.exists(file()));
        assertEquals(1, Config.triggerMode, "invertTrigger false means Sneak");
        assertEquals(Config.MIN_CHAIN_BLOCKS, Config.chainMaxBlocks, "clamped up to the minimum");
    }

    @Test
    void menuChangeSurvivesSaveAndLoad() {
        Config.init(dir);
        Config.load();
        // From the default vein, one toggle gives tunnel; the second toggle and depth 1 set after
        // the save must be replaced by load, which shows load reads the file rather than keeping
        // memory.
        Config.toggleMode();
        Config.chunkDepth = 5;
        Config.setTriggerMode(1);
        Config.save();
        Config.toggleMode();
        Config.chunkDepth = 1;
        Config.load();
        assertEquals("tunnel", Config.lastMenu);
        assertEquals(5, Config.chunkDepth);
        assertEquals(1, Config.triggerMode);
    }
}
