// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** One line of text, capped at maxLength; every change is reported to the responder. The cursor stays at the end. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    /** Typed text: appended while editable, as far as maxLength allows. */
    public void insertText(String text) {
        if (!editable) return;
        String added = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        if (added.isEmpty()) return;
        value += added;
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setEditable(boolean editable) { this.editable = editable; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    private void onValueChange() {
        if (responder != null) responder.accept(value);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        g.fill(x, y, x + width, y + height, 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) g.text(font, hint, x + 4, ty, 0xFF707070, false);
        else g.text(font, value, x + 4, ty, editable ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
