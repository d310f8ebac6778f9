package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import host.Host;
import org.junit.jupiter.api.Test;

/** Config sync on NeoForge: the login listener sends NeoConfigSync's payload, the client handler applies it when remote. */
class NeoConfigSyncTest {

    @Test
    void remoteConfigAppliedNeverSavedAndDroppedOnDisconnect() throws Exception {
        Host game = Game.start(false);
        Config.chunkDepth = 5;   // the server's config, read from the file on join
        Config.save();
        game.exec("connect remote");
        Config.chunkDepth = 1;   // the client's own
        Config.save();
        String own = Files.readString(FabricConfigSyncTest.FILE);

        // The packet arrives on the first tick; its handler's work runs on the next.
        Game.run(game, "tick", "tick");
        assertTrue(Config.syncedFromServer);
        assertEquals(5, Config.chunkDepth);
        Game.run(game, "key key.exothermbutanyminer.toggle_chain", "tick");
        assertEquals("vein", Config.lastMenu);
        assertEquals(own, Files.readString(FabricConfigSyncTest.FILE));

        game.exec("disconnect");
        assertFalse(Config.syncedFromServer);
        assertEquals(1, Config.chunkDepth);

        game.exec("connect local");
        Config.chunkDepth = 3;
        Game.run(game, "tick", "tick");
        assertFalse(Config.syncedFromServer);
        assertEquals(3, Config.chunkDepth);
    }
}
