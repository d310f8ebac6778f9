// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A rectangle with a label; a left click inside it, while active and visible, runs onClick. */
public abstract class AbstractWidget {
    protected int x, y, width, height;
    private Component message;
    private Tooltip tooltip;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    public boolean isMouseOver(double mx, double my) {
        return visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Unlike Minecraft, no click sound is played before onClick runs.
        if (!active || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        extractWidgetRenderState(g, mouseX, mouseY, delta);
        if (tooltip != null && isMouseOver(mouseX, mouseY)) g.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(tooltip.message()), mouseX, mouseY);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta);

    /** The shared button look: a grey face, lighter when hovered, dark when inactive, label centred. */
    protected void drawButton(GuiGraphicsExtractor g, int mouseX, int mouseY, Component label) {
        // Flat colour fills stand in for the button sprites Minecraft draws.
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF3C3C3C : isMouseOver(mouseX, mouseY) ? 0xFF8A8A8A : 0xFF6F6F6F);
        drawLabel(g, label);
    }

    protected void drawLabel(GuiGraphicsExtractor g, Component label) {
        Font font = Minecraft.getInstance().font;
        // Minecraft scrolls a label that is wider than the widget; here it is only centred and can
        // spill past the edges.
        g.text(font, label, x + (width - font.width(label)) / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }
}
