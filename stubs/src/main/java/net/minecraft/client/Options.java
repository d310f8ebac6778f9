// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Client options: the key mappings, whose saved bindings (options.txt, key_<name>:<key>) load() applies. */
public class Options {
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final Path optionsFile;

    public Options(Path gameDirectory) { optionsFile = gameDirectory.resolve("options.txt"); }

    public void load() {
        try {
            if (Files.exists(optionsFile)) {
                for (String line : Files.readAllLines(optionsFile)) {
                    int colon = line.indexOf(':');
                    if (!line.startsWith("key_") || colon < 0) continue;
                    String name = line.substring(4, colon);
                    for (KeyMapping mapping : keyMappings) {
                        if (mapping.getName().equals(name)) mapping.setKey(InputConstants.getKey(line.substring(colon + 1).trim()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        KeyMapping.resetMapping();
    }
}
