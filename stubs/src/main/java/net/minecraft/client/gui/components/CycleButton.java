// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A button showing "label: value"; each click moves to the next value and reports it. */
public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component label, Builder<T> builder, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label);
        this.label = label;
        this.values = builder.values;
        this.stringifier = builder.stringifier;
        this.onValueChange = onValueChange;
        this.index = Math.max(0, values.indexOf(builder.initial));
        // Without withValues the list is empty and this call fails with IndexOutOfBoundsException,
        // whereas Minecraft's builder rejects a missing value list with IllegalStateException.
        updateMessage();
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initial) { return new Builder<>(stringifier, initial); }

    public static Builder<Boolean> booleanBuilder(Component on, Component off, boolean initial) {
        return new Builder<Boolean>(b -> b ? on : off, initial).withValues(true, false);
    }

    public static class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initial;
        private List<T> values = List.of();

        Builder(Function<T, Component> stringifier, T initial) {
            this.stringifier = stringifier;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, label, this, onValueChange);
        }
    }

    public T getValue() { return values.get(index); }

    private void updateMessage() {
        Component value = stringifier.apply(getValue());
        setMessage(() -> label.getString() + ": " + value.getString());
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Always steps forward, whereas Minecraft steps back while Shift is held and also cycles
        // on mouse scroll.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        drawButton(g, mouseX, mouseY, getMessage());
    }
}
