package com.drabenix.exothermbutanyminer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import host.Host;

/** Starts the stand-in game the way the chosen loader loads the mod, in a fresh game directory. */
final class Game {
    private Game() {}

    static Host start(boolean fabric) throws Exception {
        // Every test class runs in its own JVM in the same directory: drop what an earlier one saved.
        delete(Path.of("config"));
        Files.deleteIfExists(Path.of("options.txt"));
        return Host.start(fabric);
    }

    /** Runs the commands in order and returns all they printed. */
    static String run(Host host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.exec(line));
        return out.toString();
    }

    /** Runs the key press an earlier test left queued, closes every screen and goes back to vein mode. */
    static void closeScreens(Host game) {
        game.exec("tick");
        while (game.minecraft().gui.screen() != null) game.exec("esc");
        Config.lastMenu = "vein";
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
