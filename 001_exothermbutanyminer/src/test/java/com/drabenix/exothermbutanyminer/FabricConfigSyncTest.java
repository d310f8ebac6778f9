package com.drabenix.exothermbutanyminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import host.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.Connection;
import org.junit.jupiter.api.Test;

/** Config sync on Fabric: PlayerJoinMixin sends the server's config as chunked report details, ClientSyncMixin applies it. */
class FabricConfigSyncTest {

    static final Path FILE = Path.of("config", "exotherm", "exothermbutanyminer.json");

    @Test
    void remoteConfigAppliedNeverSavedAndDroppedOnDisconnect() throws Exception {
        Host game = Game.start(true);
        // The server's config, read from the file on join: a manual list long enough for several chunks.
        Set<String> blocks = new HashSet<>();
        for (int i = 0; i < 600; i++) blocks.add("minecraft:block_" + i);
        Config.blockPreset = Config.BLOCK_PRESET_MANUAL;
        Config.allowedBlocks = new HashSet<>(blocks);
        Config.chunkDepth = 5;
        Config.save();
        game.exec("connect remote");
        // The client's own config differs: the file and memory go back to depth 1, ore+logs.
        Config.chunkDepth = 1;
        Config.setBlockPreset(Config.BLOCK_PRESET_ORE_LOGS);
        Config.save();
        String own = Files.readString(FILE);

        game.exec("tick");
        assertTrue(Config.syncedFromServer);
        assertEquals(5, Config.chunkDepth);
        assertEquals(blocks, Config.allowedBlocks);
        assertTrue(reportDetails(game.minecraft()).isEmpty(), "sync keys stripped from the stored details");
        // Neither the toggle key nor a menu save touches the file while synced.
        Game.run(game, "key key.exothermbutanyminer.toggle_chain", "tick");
        Config.save();
        assertEquals("vein", Config.lastMenu);
        assertEquals(own, Files.readString(FILE));

        game.exec("disconnect");
        assertFalse(Config.syncedFromServer);
        assertEquals(1, Config.chunkDepth);

        // Singleplayer shares the host's config: the details are not applied.
        game.exec("connect local");
        Config.chunkDepth = 3;
        game.exec("tick");
        assertFalse(Config.syncedFromServer);
        assertEquals(3, Config.chunkDepth);
    }

    static Map<?, ?> reportDetails(Minecraft mc) throws Exception {
        Field connection = Minecraft.class.getDeclaredField("connection");
        connection.setAccessible(true);
        Field details = ClientCommonPacketListenerImpl.class.getDeclaredField("customReportDetails");
        details.setAccessible(true);
        return (Map<?, ?>) details.get(((Connection) connection.get(mc)).clientListener);
    }
}
