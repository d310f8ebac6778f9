package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;
import com.drabenix.exothermbutanyminer.mixin.CategorySortOrderAccessor;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side entrypoint: registers the keybinds and handles them each tick.
 */
@Environment(EnvType.CLIENT)
public final class ExothermButAnyminerClient implements ClientModInitializer {
    public static KeyMapping openMenuKey;
    public static KeyMapping toggleChainKey;

    @Override
    public void onInitializeClient() {
        ModeFlash.snap();

        // Reuses a category already registered under exotherm:main and registers it only when none
        // is found, so two registrations never clash.
        KeyMapping.Category category = exothermCategory();
        openMenuKey = new KeyMapping(
                "key.exothermbutanyminer.open_menu",
                resolveKeyboardInputType(),
                GLFW.GLFW_KEY_O,
                category);
        toggleChainKey = new KeyMapping(
            "key.exothermbutanyminer.toggle_chain",
            resolveKeyboardInputType(),
            GLFW.GLFW_KEY_LEFT_ALT,
            category);
    }

    /**
     * Per-tick client work: handles the mode toggle and menu keybinds, then ticks the mode flash.
     */
    public static void tick(Minecraft client) {
        // Toggle key only works in-world and while not using server-synced settings.
        if (toggleChainKey != null) {
            // consumeClick drains every queued press. Presses with no player or with synced
            // settings are discarded, not kept for later.
            while (toggleChainKey.consumeClick()) {
                if (client.player == null || Config.syncedFromServer) continue;
                // Each press toggles and saves, so two queued presses cancel out.
                Config.toggleMode();
                Config.save();
            }
        }

        // The menu key opens the menu only when no screen is currently open. Otherwise typing
        // its letter inside any EditBox would jump to a menu in the middle of text editing.
        if (openMenuKey != null) {
            // Presses while any screen is open are consumed and dropped.
            while (openMenuKey.consumeClick()) {
                if (client.gui.screen() == null) {
                    // Reopens the last used menu; null or unknown values fall back to
                    // ConfigScreen. No parent, so closing returns to the game.
                    if ("tunnel".equals(Config.lastMenu)) {
                        client.gui.setScreen(new ExtrasScreen(null));
                    } else if ("chunk".equals(Config.lastMenu)) {
                        client.gui.setScreen(new ChunkScreen(null));
                    } else {
                        client.gui.setScreen(new ConfigScreen(null));
                    }
                }
            }
        }

        // Runs every tick, with or without key presses.
        ModeFlash.tick();
    }

    /**
     * Reset synced-from-server state on disconnect and reload the local config.
     */
    public static void onDisconnect() {
        // Cleared before loading so the local file, not server values, ends up in Config.
        Config.clearSync();
        // Reload local config so the menu/feature flags reflect this user's own settings.
        try { Config.load(); } catch (Throwable ignore) {}
        ModeFlash.snap();
    }

    private static KeyMapping.Category exothermCategory() {
        Identifier id = Identifier.fromNamespaceAndPath("exotherm", "main");
        for (KeyMapping.Category cat : CategorySortOrderAccessor.exotherm$sortOrder()) {
            if (cat.id().equals(id)) return cat;
        }
        return KeyMapping.Category.register(id);
    }

    /** Resolve a keyboard input type by name. Mouse buttons are rejected. */
    private static InputConstants.Type resolveKeyboardInputType() {
        // Matched by name so whichever keyboard constant the enum defines is found. Throws only if
        // every type is named MOUSE.
        for (InputConstants.Type t : InputConstants.Type.values()) {
            String name = t.name();
            if (name.equals("KEYSYM") || name.equals("KEYCODE") || name.equals("KEY")) return t;
        }
        // Fallback: any non-MOUSE constant.
        for (InputConstants.Type t : InputConstants.Type.values()) {
            if (!t.name().equals("MOUSE")) return t;
        }
        throw new IllegalStateException("no keyboard entry");
    }
}
