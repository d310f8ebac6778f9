// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A slider over 0..1; a click sets the value from where it lands along the track. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        double next = Math.clamp((event.x() - (x + 4)) / (width - 8), 0.0, 1.0);
        if (next == value) return;
        value = next;
        applyValue();
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF3C3C3C);
        int handle = x + (int) (value * (width - 8));
        g.fill(handle, y, handle + 8, y + height, active ? 0xFF8A8A8A : 0xFF555555);
        drawLabel(g, getMessage());
    }
}
