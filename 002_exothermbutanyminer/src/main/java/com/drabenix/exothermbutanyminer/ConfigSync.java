package com.drabenix.exothermbutanyminer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.ClientboundCustomReportDetailsPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-to-client config snapshot push, carried in custom report-details key/values.
 * The chunk count travels under {@link #KEY_COUNT} so the receiver can tell how many chunks to expect.
 */
public final class ConfigSync {
    /** Shared key prefix for the config-sync protocol. */
    public static final String KEY_PREFIX = "exothermbutanyminer:config/";
    /** Key whose value is the chunk count; the rest carry indexed chunks. */
    public static final String KEY_COUNT = KEY_PREFIX + "chunks";

    private static final int CHUNK_SIZE = 4000;
    private static final int MAX_CHUNKS = 31;

    private ConfigSync() {}

    /** Serializes the current Config to chunked report-details key/values and sends them to one player.
     *  At most MAX_CHUNKS chunks are sent; errors are swallowed. */
    public static void sendTo(ServerPlayer player) {
        try {
            String json = Config.toSyncJson();
            Map<String, String> details = new LinkedHashMap<>();
            // Ceiling division: a 9,500-character payload gives 3 chunks covering 0–4000,
            // 4000–8000 and 8000–9500. At most 31 chunks, 124,000 characters, are sent.
            int chunks = Math.min(MAX_CHUNKS, (json.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
            // An empty payload still sends one empty chunk, so the count is never 0.
            if (chunks < 1) chunks = 1;
            details.put(KEY_COUNT, Integer.toString(chunks));
            for (int i = 0; i < chunks; i++) {
                int from = i * CHUNK_SIZE;
                int to = Math.min(json.length(), from + CHUNK_SIZE);
                details.put(KEY_PREFIX + i, json.substring(from, to));
            }
            // Map.copyOf does not keep insertion order, so receivers must look up chunks by index
            // key rather than by position.
            player.connection.send(new ClientboundCustomReportDetailsPacket(Map.copyOf(details)));
        } catch (Throwable ignored) {}
    }
}
