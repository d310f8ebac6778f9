// Stand-in for Fabric Loader (no registry serves it): the physical side.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
