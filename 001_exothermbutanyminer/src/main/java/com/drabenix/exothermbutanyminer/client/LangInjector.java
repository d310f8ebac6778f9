package com.drabenix.exothermbutanyminer.client;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * injects this mod's bundled translations on top of the active language.
 *
 * keys missing from the requested language fall back to the en_us bundled
 * in this jar, and anything not bundled falls back to the previous language.
 */
@Environment(EnvType.CLIENT)
public final class LangInjector {
    private LangInjector() {}

    public static void apply(String code) {
        try {
            Map<String, String> ours = new HashMap<>();
            // en_us is loaded first so the requested language overwrites it key by key, and en_us
            // only fills the gaps. a null code or en_us loads a single file.
            load("en_us", ours);
            if (code != null && !code.equals("en_us")) load(code, ours);
            // with nothing bundled, the active language is left untouched.
            if (ours.isEmpty()) return;
            // captured once here, and every lookup this mod lacks is delegated to it.
            final Language base = Language.getInstance();
            Language.inject(new Language() {
                @Override public String getOrDefault(String key, String fallback) {
                    String hit = ours.get(key);
                    return hit != null ? hit : base.getOrDefault(key, fallback);
                }
                @Override public boolean has(String key) { return ours.containsKey(key) || base.has(key); }
                @Override public boolean isDefaultRightToLeft() { return base.isDefaultRightToLeft(); }
                @Override public FormattedCharSequence getVisualOrder(FormattedText text) { return base.getVisualOrder(text); }
            });
        } catch (Throwable ignore) {
            // language injection must never crash the game
        }
    }

    private static void load(String code, Map<String, String> out) {
        String path = "/assets/exothermbutanyminer/lang/" + code + ".json";
        try (InputStream in = LangInjector.class.getResourceAsStream(path)) {
            // a language this jar does not bundle is skipped silently.
            if (in == null) return;
            Language.loadFromJson(in, out::put);
        } catch (Throwable ignore) {
            // unreadable language file, keep what was already loaded
        }
    }
}
