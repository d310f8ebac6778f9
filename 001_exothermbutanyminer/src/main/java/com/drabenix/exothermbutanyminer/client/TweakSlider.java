package com.drabenix.exothermbutanyminer.client;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * Slider over min..max that snaps to whole steps; the label and the change callback get the
 * snapped value.
 */
final class TweakSlider extends AbstractSliderButton {
    private final float min;
    private final float max;
    private final float step;
    private final Function<Float, Component> label;
    private final Consumer<Float> onChange;

    TweakSlider(int x, int y, int width, int height, float min, float max, float step, float initial,
                Function<Float, Component> label, Consumer<Float> onChange) {
        super(x, y, width, height, label.apply(initial), (Math.clamp(initial, min, max) - min) / (max - min));
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        this.onChange = onChange;
    }

    private float current() {
        return Math.clamp(min + Math.round((float) value * (max - min) / step) * step, min, max);
    }

    @Override
    protected void updateMessage() {
        setMessage(label.apply(current()));
    }

    @Override
    protected void applyValue() {
        // The handle snaps to the step it stands for.
        value = (current() - min) / (max - min);
        onChange.accept(current());
    }
}
