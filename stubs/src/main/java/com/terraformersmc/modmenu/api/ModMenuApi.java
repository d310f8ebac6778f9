// Stand-in for Mod Menu (no registry serves it): the entrypoint a mod offers its config screen through.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
