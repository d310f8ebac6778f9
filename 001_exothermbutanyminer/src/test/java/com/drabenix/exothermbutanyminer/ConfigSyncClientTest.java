/*
 * Feeds ConfigSyncClient.apply maps of string details, keyed by a shared prefix plus "chunks" or a
 * chunk index, then checks Config.syncedFromServer and Config.chunkDepth. Broken maps go to a
 * client with no server, then a whole map goes to a client that joined a local MinecraftServer,
 * and last to the remote client. The single-player case runs before the remote one, so its
 * assertFalse sees a flag no earlier apply has set.
 */
package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.drabenix.exothermbutanyminer.client.ConfigSyncClient;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config sync rules: the client applies a chunked payload only when it is whole, counted right and from a remote server. */
class ConfigSyncClientTest {

    @TempDir Path dir;

    @Test
    void applyRejectsBrokenPayloadsAndSingleplayer() {
        // Loads the config from the temp dir, giving the chunkDepth of 1 that each failed apply
        // must leave untouched.
        Config.init(dir);
        Config.load();
        Minecraft remote = new Minecraft(dir);
        // The JSON is split so a two-chunk payload parses only when chunk 0 and chunk 1 are joined
        // in that order, giving {"chunkDepth": 7}.
        String a = "{\"chunkDepth\": ", b = "7}", k = "exothermbutanyminer:config/";
        // Besides the commented cases, "two" is not a number, "0" counts no chunks, and "32"
        // counts far more chunks than are present.
        List<Map<String, String>> broken = List.of(
                Map.of(k + "chunks", "2", k + "0", a + b),        // a missing chunk
                Map.of(k + "chunks", "two", k + "0", a, k + "1", b),
                Map.of(k + "chunks", "0", k + "0", a + b),
                Map.of(k + "chunks", "32", k + "0", a + b),
                Map.of(k + "0", a + b),                             // no count
                Map.of(k + "chunks", "1", k + "0", "{chunkDepth"));  // not JSON
        for (Map<String, String> details : broken) {
            ConfigSyncClient.apply(details, remote);
            assertFalse(Config.syncedFromServer, details.toString());
            assertEquals(1, Config.chunkDepth);
        }
        // Map.of has no fixed iteration order and chunk 1 is listed first, so this payload only
        // parses if apply joins chunks by index.
        Map<String, String> whole = Map.of(k + "chunks", "2", k + "1", b, k + "0", a);
        Minecraft single = new Minecraft(dir);
        // Joining with a MinecraftServer makes this client single-player, so a payload that is
        // whole is still not applied.
        single.join(new Connection(), null, null, new MinecraftServer());
        ConfigSyncClient.apply(whole, single);
        assertFalse(Config.syncedFromServer);

        ConfigSyncClient.apply(whole, remote);
        assertTrue(Config.syncedFromServer);
        assertEquals(7, Config.chunkDepth);
    }
}
