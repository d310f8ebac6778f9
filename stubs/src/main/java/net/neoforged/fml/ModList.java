// Stand-in for NeoForge (no registry serves it): the loaded mods.
package net.neoforged.fml;

import java.util.function.BiConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the loaded mod containers by id, in insertion order.
 */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public void forEachModContainer(BiConsumer<String, ModContainer> action) {
        mods.forEach(action);
    }
}
