// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer.rendertype;

public final class RenderTypes {
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType LINES_TRANSLUCENT = new RenderType("lines_translucent");

    public static RenderType lines() { return LINES; }

    public static RenderType linesTranslucent() { return LINES_TRANSLUCENT; }
}
