// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.input;

/** A mouse press in GUI coordinates; button 0 is left, 1 right. */
public record MouseButtonEvent(double x, double y, int button) {
}
