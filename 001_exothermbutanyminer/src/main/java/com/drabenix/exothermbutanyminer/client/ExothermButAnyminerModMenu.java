package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mod Menu integration (optional; only loads if Mod Menu is installed).
 *   - tunnel mode → ExtrasScreen
 *   - chunk mode → ChunkScreen
 *   - otherwise → ConfigScreen
 */
@Environment(EnvType.CLIENT)
public final class ExothermButAnyminerModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Same lastMenu choice as the menu key, but with Mod Menu's parent so closing returns
        // there.
        return parent -> "tunnel".equals(Config.lastMenu)
                ? new ExtrasScreen(parent)
                : "chunk".equals(Config.lastMenu)
                        ? new ChunkScreen(parent)
                        : new ConfigScreen(parent);
    }
}
