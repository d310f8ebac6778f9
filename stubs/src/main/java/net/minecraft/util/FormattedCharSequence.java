// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.util;

/** Text laid out in visual (display) order. */
@FunctionalInterface
public interface FormattedCharSequence {
    String getString();
}
