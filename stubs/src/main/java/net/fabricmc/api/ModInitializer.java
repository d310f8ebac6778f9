// Stand-in for Fabric Loader (no registry serves it): the common entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
