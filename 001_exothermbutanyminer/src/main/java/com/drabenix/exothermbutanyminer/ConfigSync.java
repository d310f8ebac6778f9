package com.drabenix.exothermbutanyminer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.ClientboundCustomReportDetailsPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends the server's config to a player as chunked custom-report details:
 * {@link #KEY_COUNT} holds the chunk count, the JSON pieces follow under
 * {@link #KEY_PREFIX} + index.
 */
public final class ConfigSync {

    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by modmaker CC-BY-ND-4.0";

    /** Stream block: chunk count, then the blobs under {@link #KEY_PREFIX} + index. */
    public static final String KEY_PREFIX = "exothermbutanyminer:config/";
    public static final String KEY_COUNT = KEY_PREFIX + "chunks";

    private static final int CHUNK_SIZE = 4000;
    public static final int MAX_CHUNKS = 31;

    private ConfigSync() {}

    /**
     * Serializes the live config and sends it to the player in chunks of
     * {@link #CHUNK_SIZE} characters, at most {@link #MAX_CHUNKS}. Best-effort:
     * any failure drops the send.
     */
    public static void sendTo(ServerPlayer player) {
        // Catches Throwable so a failed serialization or send never propagates to the caller.
        try {
            String json = Config.toSyncJson();
            Map<String, String> details = new LinkedHashMap<>();
            // Ceiling division, e.g. 9000 chars gives (9000 + 3999) / 4000 = 3 chunks. At most 31
            // chunks are sent, so anything past 124,000 characters is not sent.
            int chunks = Math.min(MAX_CHUNKS, (json.length() + CHUNK_SIZE - 1) / CHUNK_SIZE);
            // Empty JSON gives 0 chunks, so one empty piece is still sent.
            if (chunks < 1) {
                chunks = 1;
            }
            details.put(KEY_COUNT, Integer.toString(chunks));
            for (int i = 0; i < chunks; i++) {
                int from = i * CHUNK_SIZE;
                int to = Math.min(json.length(), from + CHUNK_SIZE);
                // Each key carries its index, so the pieces can be put back in order even though
                // Map.copyOf does not keep insertion order.
                details.put(KEY_PREFIX + i, json.substring(from, to));
            }
            player.connection.send(new ClientboundCustomReportDetailsPacket(
                Map.copyOf(details)));
        } catch (Throwable t) {
            // best-effort: a failed send is dropped.
        }
    }

}
