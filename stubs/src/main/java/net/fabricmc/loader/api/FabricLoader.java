// Stand-in for Fabric Loader (no registry serves it): game paths and the loaded mod ids.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    /** Filled by the loader from each fabric.mod.json it loads. */
    public final Set<String> modIds = new HashSet<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }
}
