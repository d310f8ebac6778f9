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

/** Selected language; a reload loads every namespace's en_us and then the selected file over it, and makes it current. */
public class LanguageManager {
    private String currentCode;

    public LanguageManager(String code) { currentCode = code; }

    public void setSelected(String code) { currentCode = code; }

    public void onResourceManagerReload(ResourceManager manager) {
        Map<String, String> table = new HashMap<>();
        load(manager, "en_us", table);
        if (!currentCode.equals("en_us")) load(manager, currentCode, table);
        Language.inject(new Language() {
            @Override public String getOrDefault(String key, String fallback) { return table.getOrDefault(key, fallback); }
            @Override public boolean has(String key) { return table.containsKey(key); }
            @Override public boolean isDefaultRightToLeft() { return false; }
            @Override public FormattedCharSequence getVisualOrder(FormattedText text) { return text::getString; }
        });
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
