// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The in-game overlay; keeps the action-bar message last shown. */
public class Hud {
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) { overlayMessage = message; }

    public Component overlayMessage() { return overlayMessage; }
}
