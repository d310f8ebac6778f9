// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.state.GameRenderState;

public class GameRenderer {
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderState gameRenderState() { return gameRenderState; }
}
