// Stand-in for Fabric Loader (no registry serves it): reads fabric.mod.json from the classpath and runs
// its entrypoints as Fabric does (main, then client); other keys (modmenu) are handed out on request.
package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class ModLoader {
    record Metadata(String id, List<String> mixins, Map<String, List<String>> entrypoints) {
    }

    private ModLoader() {
    }

    static Metadata metadata() {
        try (Reader in = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Metadata.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    public static void load() {
        FabricLoader.getInstance().modIds.add(metadata().id());
        entrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        entrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    public static <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : metadata().entrypoints().getOrDefault(key, List.of())) {
            try {
                // Only a plain class name is handled, built through its public no-argument
                // constructor; Fabric Loader also accepts field and method references and entries
                // given as objects with an adapter.
                out.add(type.cast(Class.forName(name).getConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("entrypoint " + key + ": " + name, e);
            }
        }
        return out;
    }
}
