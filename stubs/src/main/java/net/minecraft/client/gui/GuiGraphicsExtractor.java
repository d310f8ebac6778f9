// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Paints a GUI frame onto an image at GUI scale 2, so a screen can be saved as PNG. */
public class GuiGraphicsExtractor {
    private static final int SCALE = 2;
    private final BufferedImage image;
    private final Graphics2D g;

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.scale(SCALE, SCALE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public BufferedImage image() { return image; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        g.setFont(font.awt);
        // The shadow is the colour at a quarter brightness, one pixel down and right.
        if (shadow) {
            g.setColor(new Color(color & 0xFF000000 | (color & 0xFCFCFC) >> 2, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
    }

    /** No item models here: an item shows as a blank 16x16 square. */
    public void item(ItemStack stack, int x, int y) {
        fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFFC6C6C6);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { g.setClip(x1, y1, x2 - x1, y2 - y1); }

    public void disableScissor() { g.setClip(null); }

    /** Drawn right away: screens set their tooltip last, after everything under it. */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        int w = 0;
        for (Component line : lines) w = Math.max(w, font.width(line));
        int left = x + 12, top = y - 12, h = lines.size() * 10;
        fill(left - 3, top - 3, left + w + 3, top + h + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) text(font, lines.get(i), left, top + i * 10, 0xFFFFFFFF, true);
    }
}
