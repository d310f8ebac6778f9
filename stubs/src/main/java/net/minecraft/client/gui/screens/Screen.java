// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A GUI screen: its widgets are built in init() and get the clicks in order; Escape closes it. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    public List<AbstractWidget> children() { return children; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected void clearWidgets() { children.clear(); }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : children) widget.extractRenderState(g, mouseX, mouseY, delta);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Returns at once: a click may rebuild the widget list or change the screen.
        for (AbstractWidget widget : children) {
            if (widget.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) { return false; }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(int keyCode) {
        if (keyCode != 256) return false; // GLFW_KEY_ESCAPE
        onClose();
        return true;
    }

    public void onClose() { minecraft.gui.setScreen(null); }

    public boolean isPauseScreen() { return true; }
}
