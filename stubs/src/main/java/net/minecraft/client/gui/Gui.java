// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The open screen, laid out for an 854x480 window at GUI scale 2, and the HUD. */
public class Gui {
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    public Screen screen() { return screen; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(minecraft, WIDTH, HEIGHT);
    }
}
