/*
 * shows a hud overlay when the pair of Config.lastMenu and Config.triggerMode changes, by
 * comparing a string built from both against the last one seen on each tick. while there is no
 * player it keeps re-snapping, so changes made before joining a world never flash. while any of
 * the three config screens is open it returns before comparing, so seen is left untouched and a
 * single message for the net change fires after the screen closes; if the value was changed and
 * then set back, nothing fires.
 */
package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;

import net.minecraft.client.Minecraft;

/**
 * shows a brief hud overlay when the active mining mode changes.
 */
public final class ModeFlash {
    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by modauthor CC-BY-ND-4.0";

    private static String seen;
    private ModeFlash() {}

    private static String key() {
        // joining both values into one string lets a single equals check cover either change.
        return Config.lastMenu + "|" + Config.triggerMode;
    }

    /** snapshots current state so nothing fires until it next changes. */
    public static void snap() {
        try {
            seen = key();
        } catch (Throwable ignore) {
            // client config not ready yet
        }
    }

    public static void tick() {
        Minecraft mc;
        try {
            mc = Minecraft.getInstance();
        } catch (Throwable ignore) {
            return; // client classes unavailable
        }
        if (mc == null || mc.player == null) {
            snap();
            return;
        }
        try {
            if (mc.gui.screen() instanceof ConfigScreen || mc.gui.screen() instanceof ExtrasScreen
                || mc.gui.screen() instanceof ChunkScreen) return;
        } catch (Throwable ignore) {
            // screen query failed
        }
        String now;
        try {
            now = key();
        } catch (Throwable ignore) {
            return;
        }
        // the first reading only sets the baseline and shows nothing.
        if (seen == null) {
            seen = now;
            return;
        }
        if (now.equals(seen)) return;
        seen = now;
        try {
            if (mc.gui != null && mc.gui.hud != null) mc.gui.hud.setOverlayMessage(text(), false);
        } catch (Throwable ignore) {
            // overlay unavailable
        }
    }

    private static net.minecraft.network.chat.Component text() {
        // mode 0 shows the off message whatever the menu; any lastMenu other than tunnel or chunk,
        // including null, falls through to the vein messages.
        if (Config.triggerMode == 0) return net.minecraft.network.chat.Component.translatable("message.exothermbutanyminer.mode.off");
        boolean sneak = Config.triggerMode == 1;
        if ("tunnel".equals(Config.lastMenu)) {
            return net.minecraft.network.chat.Component.translatable(sneak ? "message.exothermbutanyminer.mode.tunnel_sneak" : "message.exothermbutanyminer.mode.tunnel_nosneak");
        }
        if ("chunk".equals(Config.lastMenu)) {
            return net.minecraft.network.chat.Component.translatable(sneak ? "message.exothermbutanyminer.mode.chunk_sneak" : "message.exothermbutanyminer.mode.chunk_nosneak");
        }
        return net.minecraft.network.chat.Component.translatable(sneak ? "message.exothermbutanyminer.mode.vein_sneak" : "message.exothermbutanyminer.mode.vein_nosneak");
    }
}
