// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.Identifier;

/** The loaded resource packs' assets, by location (assets/<namespace>/<path>). */
public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<InputStream> getResource(Identifier location);
}
