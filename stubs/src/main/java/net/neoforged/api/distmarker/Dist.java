// Stand-in for NeoForge (no registry serves it): the physical side.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
