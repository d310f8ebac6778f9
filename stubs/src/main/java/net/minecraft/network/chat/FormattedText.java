// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
