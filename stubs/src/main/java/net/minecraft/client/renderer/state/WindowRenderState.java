// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    /** Outline width for the headless 854x480 window (2.5 px up to 1920 wide). */
    public float appropriateLineWidth = 2.5f;
}
