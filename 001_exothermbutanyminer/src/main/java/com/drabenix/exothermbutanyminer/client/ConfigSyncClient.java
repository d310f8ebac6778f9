package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;
import com.drabenix.exothermbutanyminer.ConfigSync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

/**
 * Client half of the config push: reassembles the chunked config payload carried in
 * a server details map and applies it onto Config.
 */
@Environment(EnvType.CLIENT)
public final class ConfigSyncClient {
    private ConfigSyncClient() {}

    public static boolean isSyncKey(String key) {
        if (key == null) return false;
        // Any key under the config/ prefix qualifies, the count key included.
        return key.equals(ConfigSync.KEY_COUNT) || key.startsWith(ConfigSync.KEY_PREFIX);
    }

    public static boolean carriesSync(Map<String, String> details) {
        if (details == null || details.isEmpty()) return false;
        for (String k : details.keySet()) if (isSyncKey(k)) return true;
        return false;
    }

    /**
     * Reassemble the chunked payload from the details map and apply it onto Config.
     * No-op when connected to an integrated server.
     */
    public static void apply(Map<String, String> details, Minecraft minecraft) {
        if (details == null || minecraft == null) return;
        boolean single = true;
        // If the check throws, the server is treated as integrated and nothing is applied.
        try { single = minecraft.getSingleplayerServer() != null; }
        catch (Throwable ignore) { single = true; }
        if (single) return;

        int chunks;
        try { chunks = Integer.parseInt(details.getOrDefault(ConfigSync.KEY_COUNT, "0")); }
        catch (Throwable ignore) { return; }
        // A missing count reads as 0 and is rejected, as is anything outside 1..31.
        if (chunks < 1 || chunks > ConfigSync.MAX_CHUNKS) return;

        List<String> parts = new ArrayList<>(chunks);
        // Parts are joined in index order; a count of 3 reads /0, /1, /2. One missing part drops
        // the whole payload.
        for (int i = 0; i < chunks; i++) {
            String part = details.get(ConfigSync.KEY_PREFIX + i);
            if (part == null) return; // incomplete -- bail rather than apply partial garbage
            parts.add(part);
        }
        StringBuilder json = new StringBuilder();
        for (String p : parts) json.append(p);
        if (json.isEmpty()) return;

        try {
            // Parse errors are swallowed. The mode flash is re-snapped only after a successful
            // apply.
            Config.applySyncJson(json.toString());
            ModeFlash.snap();
        } catch (Throwable ignore) {}
    }
}
