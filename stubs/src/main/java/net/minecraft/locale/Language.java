// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    /**
     * Until inject() is called, this stub returns the fallback for every key, while the game
     * starts with its en_us table loaded.
     */
    private static volatile Language instance = new Language() {
        @Override public String getOrDefault(String key, String fallback) { return fallback; }
        @Override public boolean has(String key) { return false; }
        @Override public boolean isDefaultRightToLeft() { return false; }
        @Override public FormattedCharSequence getVisualOrder(FormattedText text) { return text::getString; }
    };

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    public static void loadFromJson(InputStream in, BiConsumer<String, String> out) {
        // The game also rewrites numeric format specifiers to %s when loading; this stub keeps
        // values as written.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
            out.accept(e.getKey(), e.getValue().getAsString());
    }

    public abstract String getOrDefault(String key, String fallback);
    public abstract boolean has(String key);
    public abstract boolean isDefaultRightToLeft();
    public abstract FormattedCharSequence getVisualOrder(FormattedText text);
}
