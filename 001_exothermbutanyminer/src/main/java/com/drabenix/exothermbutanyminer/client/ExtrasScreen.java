/*
 * builds the tunnel settings menu as a left column of three toggles and a durability slider, a
 * right column holding the companion item helper button, and a bottom bar of reset, chunk menu and
 * done buttons. each widget writes its value straight into static Config fields as it changes, so
 * nothing is applied on close except the save. refreshGating sets which widgets are active and
 * depends on the order they are added to gated in init, with index 2 being the hardness toggle.
 * init can run more than once, on resize and after a reset, and rebuilds everything from the
 * current Config values.
 */
package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * the tunnel menu: toggles, a good items button and a crosslink
 * to the chunk menu. the good items button only works if the optional
 * companion mod is loaded.
 */
public final class ExtrasScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by modauthor CC-BY-ND-4.0";

    private final Screen parent;
    // widgets whose active state refreshGating manages
    private final List<AbstractWidget> gated = new ArrayList<>();
    /**
     * assigned in init, so it stays null until the first init and refreshGating checks for that.
     */
    private Button gooditemsBtn;

    public ExtrasScreen(Screen parent) {
        super(Component.translatable("gui.exothermbutanyminer.tunnel_mode.title"));
        this.parent = parent;
    }

    // whether the optional companion item helper mod is installed
    private static boolean isGooditemsLoaded() {
        return SiblingMods.loaded("exothermbutgooditems");
    }

    // opens the companion item helper's own menu via reflection
    private void openGooditems() {
        try {
            // looked up by name so this mod needs no compile-time link to the companion; any
            // failure, including a missing class or no reachable no-arg constructor, leaves the
            // current screen open.
            Class<?> c = Class.forName("com.drabenix.exothermbutgooditems.client.GoodItemsScreen");
            Object instance = c.getDeclaredConstructor().newInstance();
            if (instance instanceof Screen screen) minecraft.gui.setScreen(screen);
        } catch (Throwable ignore) {
            // companion not present
        }
    }

    @Override
    protected void init() {
        // clearing gated matters because init reruns; stale entries would shift the index
        // refreshGating reads for the hardness toggle.
        clearWidgets();
        gated.clear();

        // column sizes are fractions of screen width, e.g. width 400 gives leftW 140, side 50, gap
        // 20, rightX 210, so the right column ends at 350 and leaves a matching 50 margin.
        final int leftW = (int) (this.width * 0.35);
        final int rightW = (int) (this.width * 0.35);
        final int side = (int) (this.width * 0.125);
        final int gap = (int) (this.width * 0.05);
        final int leftX = side;
        final int rightX = leftX + leftW + gap;
        final int top = 32;
        int contentH = (int) (this.height * 0.75);
        int bottom = top + contentH;
        // keeps at least 40 pixels for the bottom bar, e.g. height 240 gives contentH 180 and
        // bottom 212, which is clamped to 200.
        if (bottom > this.height - 40) bottom = this.height - 40;

        final int dynRowH = this.height < 300 ? 18 : 20;
        int dynGap = (int) (this.height * 0.015);
        // the row gap is held to 4..8, e.g. height 240 gives 3 which becomes 4, and height 600
        // gives 9 which becomes 8.
        if (dynGap < 4) dynGap = 4;
        if (dynGap > 8) dynGap = 8;

        // left column: toggle widgets stacked top-down
        int row = top + 12;
        final int longest = this.font.width(Component.literal("Hardness"));
        int widgetW = Math.max(leftW - 12, longest + 70);
        // on narrow columns the width falls back to leftW - 10, never below 80, then the next line
        // caps it at the column width.
        if (widgetW < 120) widgetW = Math.max(80, leftW - 10);
        if (widgetW > leftW) widgetW = leftW;
        final int widgetX = leftX + (leftW - widgetW) / 2;

        CycleButton<Boolean> outline = CycleButton.<Boolean>booleanBuilder(
                Component.literal("On"), Component.literal("Off"), Config.previewHighlightEnabled)
            .create(widgetX, row, widgetW, dynRowH,
                Component.translatable("gui.exothermbutanyminer.preview"),
                (b, v) -> Config.previewHighlightEnabled = v);
        outline.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.preview.tooltip")));
        addRenderableWidget(outline);
        // the order of gated.add calls fixes the indexes: outline 0, trigger 1, hardness 2,
        // durability 3.
        gated.add(outline);
        row += dynRowH + dynGap;
        CycleButton<Integer> trigger = CycleButton.<Integer>builder(v -> v == 1 ? Component.literal("Sneak")
                : (v == 2 ? Component.literal("No sneak") : Component.literal("Off")), Config.triggerMode)
            .withValues(0, 1, 2)
            .create(widgetX, row, widgetW, dynRowH,
                Component.translatable("gui.exothermbutanyminer.trigger_mode"),
                (b, v) -> {
                    Config.setTriggerMode(v);
                    // changing the trigger mode can enable or disable the hardness toggle, so
                    // gating is refreshed right away rather than on the next init.
                    refreshGating();
                });
        trigger.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.trigger_mode.tooltip")));
        addRenderableWidget(trigger);
        gated.add(trigger);
        row += dynRowH + dynGap;
        CycleButton<Boolean> hard = CycleButton.<Boolean>booleanBuilder(
                Component.literal("On"), Component.literal("Off"), Config.hardnessScalingEnabled)
            .create(widgetX, row, widgetW, dynRowH,
                Component.translatable("gui.exothermbutanyminer.hardness"),
                (b, v) -> Config.hardnessScalingEnabled = v);
        hard.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.tunnel_hardness.tooltip")));
        addRenderableWidget(hard);
        gated.add(hard);
        row += dynRowH + dynGap;

        // the slider moves in steps of 1, and its value is rounded both for the label and when
        // stored.
        TweakSlider durability = new TweakSlider(widgetX, row, widgetW, dynRowH, Config.MIN_DURABILITY_RESERVE, Config.MAX_DURABILITY_RESERVE, 1f, Config.durabilityReserve,
            v -> Component.translatable("gui.exothermbutanyminer.durability_reserve", Math.round(v)),
            v -> Config.durabilityReserve = Math.round(v));
        durability.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.durability_reserve.tooltip")));
        addRenderableWidget(durability);
        gated.add(durability);
        row += dynRowH + dynGap;

        // checked once per init and captured by the button lambda; refreshGating checks again when
        // it sets the button's active state.
        boolean hasGooditems = isGooditemsLoaded();

        // right column: companion item helper button
        row = top + 12;
        widgetW = rightW - 12;
        if (widgetW < 120) widgetW = Math.max(80, rightW - 10);
        final int rWidgetX = rightX + (rightW - widgetW) / 2;
        Button gooditems = Button.builder(Component.translatable("gui.exothermbutanyminer.gooditems"), b -> {
            if (hasGooditems) {
                openGooditems();
            }
        }).bounds(rWidgetX, row, widgetW, dynRowH).build();
        gooditems.setTooltip(Tooltip.create(hasGooditems
            ? Component.translatable("gui.exothermbutanyminer.gooditems.tooltip")
            : Component.translatable("gui.exothermbutanyminer.gooditems.missing.tooltip")));
        addRenderableWidget(gooditems);
        gooditemsBtn = gooditems;

        // bottom bar: reset, chunk menu crosslink and done
        final int remaining = this.height - bottom;
        // centers the bar in the strip below the content, then clamps it to stay 4 pixels off the
        // screen edge and 4 below the content, e.g. height 240, bottom 200, row 18 gives 211.
        int bottomY = bottom + (remaining / 2) - (dynRowH / 2);
        if (bottomY + dynRowH > this.height - 4) bottomY = this.height - dynRowH - 4;
        if (bottomY < bottom + 4) bottomY = bottom + 4;

        int gapBtn = (int) (this.width * 0.02);
        if (gapBtn < 6) gapBtn = 6;
        if (gapBtn > 18) gapBtn = 18;

        // all three buttons share the width of the widest label plus 24, clamped to 80..160 and
        // then to 28 percent of screen width, but never below 60.
        int btnW = Math.max(this.font.width(Component.translatable("gui.exothermbutanyminer.reset")),
                Math.max(this.font.width(Component.translatable("gui.exothermbutanyminer.chunk_mode")),
                        this.font.width(CommonComponents.GUI_DONE)))
                + 24;
        if (btnW < 80) btnW = 80;
        if (btnW > 160) btnW = 160;
        int maxBtnW = (int) (this.width * 0.28);
        if (btnW > maxBtnW) btnW = Math.max(60, maxBtnW);
        final int chunkW = btnW;
        int totalW = btnW + chunkW + btnW + (gapBtn * 2);
        int centerX = this.width / 2 - totalW / 2;

        Button reset = Button.builder(Component.translatable("gui.exothermbutanyminer.reset"), btn -> resetTunnelToDefaults())
                .bounds(centerX, bottomY, btnW, dynRowH)
                .build();
        Button chunkMode = Button.builder(Component.translatable("gui.exothermbutanyminer.chunk_mode"),
                btn -> minecraft.gui.setScreen(new ChunkScreen(parent)))
            .bounds(centerX + btnW + gapBtn, bottomY, chunkW, dynRowH).build();
        Button done = Button.builder(CommonComponents.GUI_DONE, btn -> onClose())
                .bounds(centerX + btnW + gapBtn + chunkW + gapBtn, bottomY, btnW, dynRowH)
                .build();
        reset.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.reset.tooltip")));
        chunkMode.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.chunk_mode.tooltip")));
        done.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.done.tooltip")));
        addRenderableWidget(reset);
        addRenderableWidget(chunkMode);
        addRenderableWidget(done);

        // runs last because gating needs every gated widget and the item helper button to exist.
        refreshGating();
    }

    private void resetTunnelToDefaults() {
        Config.resetTunnelDefaults();
        // rebuilding is needed because each widget reads its starting value from Config only when
        // it is created.
        rebuildWidgets();
        refreshGating();
    }

    private void refreshGating() {
        boolean hasGooditems = isGooditemsLoaded();
        // everything starts active, then only the hardness toggle is switched off while trigger
        // mode is 0; the size guard skips this if fewer than three widgets were gated.
        for (var b : gated) b.active = true;
        if (gated.size() >= 3) {
            AbstractWidget hardnessBtn = gated.get(2);
            hardnessBtn.active = Config.triggerMode != 0;
        }
        if (gooditemsBtn != null) gooditemsBtn.active = hasGooditems;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // draws a half-transparent black backdrop and the centered title before super, so the
        // widgets render on top.
        g.fill(0, 0, this.width, this.height, 0x80000000);
        int center = this.width / 2;
        g.text(this.font, this.title, center - this.font.width(this.title) / 2, 7, 0xFFFFFFFF, true);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    @Override public void onClose() {
        // settings are saved before leaving; with no parent the screen is closed back to the game.
        Config.onTunnelMenuClose();
        Config.save();
        if (parent != null) {
            minecraft.gui.setScreen(parent);
        } else {
            minecraft.gui.setScreen(null);
        }
    }

    /**
     * the game keeps running while this menu is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
