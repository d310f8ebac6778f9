/*
 * Reports whether a mod with the given id is installed. It asks Fabric's loader first, then
 * NeoForge's mod list, both through reflection, and returns false when neither answers.
 */
package com.drabenix.exothermbutanyminer.client;

final class SiblingMods {

    private static final String EXOTHERM_DRABENIX =
            "exothermbutanyminer by modauthor CC-BY-ND-4.0";

    private SiblingMods() {
    }

    /**
     * Cross-loader "is this mod installed" probe through reflection, so
     * neither loader's classes are referenced directly.
     */
    static boolean loaded(String id) {
        try {
            Class<?> fLoader = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object instance = fLoader.getMethod("getInstance").invoke(null);
            Object result = instance.getClass()
                    .getMethod("isModLoaded", String.class)
                    .invoke(instance, id);
            // A non-Boolean result falls through to the NeoForge probe.
            if (result instanceof Boolean b) {
                return b;
            }
        } catch (Throwable ignore) {
            // not on Fabric
        }
        try {
            Class<?> nModList = Class.forName("net.neoforged.fml.ModList");
            Object instance = nModList.getMethod("get").invoke(null);
            Object result = instance.getClass()
                    .getMethod("isLoaded", String.class)
                    .invoke(instance, id);
            // A missing class or method, or any other reflection failure, lands in the catch and
            // ends at false.
            return result instanceof Boolean b && b;
        } catch (Throwable ignore) {
            // not on NeoForge either
        }
        return false;
    }
}
