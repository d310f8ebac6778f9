// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network.protocol;

/** A packet for listener type T; handling it calls the matching listener method. */
public interface Packet<T> {
    void handle(T listener);
}
