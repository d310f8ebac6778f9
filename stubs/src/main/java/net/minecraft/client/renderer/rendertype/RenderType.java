// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
