// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;

/**
 * Selected language; a reload loads every namespace's en_us and then the selected file over it, and makes it current.
 * The game's own language files are not here: a vanilla block or item name falls back to its id in words.
 */
public class LanguageManager {
    private String currentCode;

    public LanguageManager(String code) { currentCode = code; }

    public void setSelected(String code) { currentCode = code; }

    public void onResourceManagerReload(ResourceManager manager) {
        Map<String, String> table = new HashMap<>();
        load(manager, "en_us", table);
        if (!currentCode.equals("en_us")) load(manager, currentCode, table);
        Language.inject(new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, vanillaName(key, fallback)); }
            @Override public boolean has(String key) { return table.containsKey(key); }
            @Override public boolean isDefaultRightToLeft() { return false; }
            @Override public FormattedCharSequence getVisualOrder(FormattedText text) { return text::getString; }
        });
    }

    /** "block.minecraft.iron_ore" reads "Iron Ore", as the game's en_us has it. */
    private static String vanillaName(String key, String fallback) {
        int dot = key.startsWith("block.minecraft.") || key.startsWith("item.minecraft.") ? key.lastIndexOf('.') : -1;
        if (dot < 0) return fallback;
        StringBuilder out = new StringBuilder();
        for (String word : key.substring(dot + 1).split("_")) {
            if (!word.isEmpty()) out.append(out.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    private static void load(ResourceManager manager, String code, Map<String, String> table) {
        for (String namespace : manager.getNamespaces()) {
            manager.getResource(Identifier.fromNamespaceAndPath(namespace, "lang/" + code + ".json")).ifPresent(in -> {
                try (InputStream stream = in) {
                    Language.loadFromJson(stream, table::put);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
    }
}
