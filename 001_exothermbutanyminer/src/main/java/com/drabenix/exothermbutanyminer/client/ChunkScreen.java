/*
 * Builds a chunk-mode settings menu whose widgets read and write static Config fields directly.
 * The left column holds toggles, a slider and two numeric boxes; the right column holds one button
 * that opens another mod's screen by reflection; a bottom row holds reset, mode-switch and done
 * buttons. All geometry is recomputed from the current width and height on every init.
 * refreshGating enables or disables widgets from the shared gated list and the stored gooditems
 * button, and closing saves Config and returns to the parent screen.
 */
package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.Config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Chunk-mode menu.
 *
 *  - Responsive widget widths: left/right columns scale with window width so
 *    everything fits on small windows.
 *  - Bottom row spaced proportionally regardless of window size.
 */
public final class ChunkScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by example-author CC-BY-ND-4.0";

    private final Screen parent;
    /**
     * Insertion order matters: outline, trigger, hardness, durability at indexes 0 to 3, and
     * refreshGating finds the hardness button by index 2. The edit boxes are not added, so they
     * are never disabled.
     */
    private final List<AbstractWidget> gated = new ArrayList<>();
    /**
     * Assigned in init and read by refreshGating; stays null until the first init.
     */
    private Button gooditemsBtn;

    public ChunkScreen(Screen parent) {
        super(Component.translatable("gui.exothermbutanyminer.chunk_mode.title"));
        this.parent = parent;
    }

    private static boolean isGooditemsLoaded() {
        return SiblingMods.loaded("exothermbutgooditems");
    }

    /**
     * The class is loaded by name and built with its no-argument constructor. Any failure, such as
     * the class or constructor not being found, is swallowed, so the click does nothing. The
     * screen only changes when the instance is a Screen.
     */
    private void openGooditems() {
        try {
            Class<?> c = Class.forName("com.drabenix.exothermbutgooditems.client.GoodItemsScreen");
            Object s = c.getDeclaredConstructor().newInstance();
            if (s instanceof Screen screen) minecraft.gui.setScreen(screen);
        } catch (Throwable ignored) {}
    }

    @Override
    protected void init() {
        // init runs again on resize and rebuild, so both lists must be emptied first. Otherwise
        // gated would keep the old widgets, and index 2 would still point at a discarded hardness
        // button.
        clearWidgets();
        gated.clear();

        // Compute column widths as percentages of the screen so everything fits.
        int leftW = (int)(this.width * 0.35);
        int rightW = (int)(this.width * 0.35);
        // Use percentages for gap and side padding so layout scales on small windows too.
        int side = (int)(this.width * 0.125); // left padding
        // Example at width 400: leftW and rightW are 140, side is 50 and gap is 20, so the right
        // column starts at 210 and ends at 350, leaving the same 50 as a right margin.
        int gap = (int)(this.width * 0.05);  // gap between columns

        int leftX = side;
        int rightX = leftX + leftW + gap;

        int top = 32;
        // make the content area use 75% of the window height
        int contentH = (int)(this.height * 0.75);
        // Example at height 240: contentH is 180 and bottom is 212, which the clamp below lowers
        // to 200.
        int bottom = top + contentH;
        // If content exceeds the window height, clamp to window with small bottom margin
        if (bottom > this.height - 40) bottom = this.height - 40;

    // row heights for left/right columns (smaller on short windows)
    int dynRowH = (this.height < 300) ? 18 : 20;
        // small gap between rows in the left/right columns (scale with height)
        int dynGap = (int)(this.height * 0.015);
        // Clamps the row gap to 4 to 8 pixels; at height 400 it is 6.
        if (dynGap < 4) dynGap = 4; if (dynGap > 8) dynGap = 8;

        // --------------------------------- Left column --------------------------------- //
        int row = top + 12;
    // Ensure left column width fits inside the configured leftW so widgets don't overlap
    int longest = font.width(Component.literal("Hardness"));
    // Width is the larger of the column minus 12 and the label width plus 70. If that is under
    // 120, it falls back to the column minus 10, but never below 80. It is then capped at the
    // column width.
    int widgetW = Math.max(leftW - 12, longest + 70);
    if (widgetW < 120) widgetW = Math.max(80, leftW - 10);
    if (widgetW > leftW) widgetW = leftW;
    // Centres the widgets within the left column.
    int widgetX = leftX + (leftW - widgetW) / 2;
    CycleButton<Boolean> outline = CycleButton.booleanBuilder(
                Component.literal("On"), Component.literal("Off"),
                Config.previewHighlightEnabled)
            .create(widgetX, row, widgetW, dynRowH, Component.translatable("gui.exothermbutanyminer.preview"),
                (btn, v) -> Config.previewHighlightEnabled = v);
        outline.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.preview.tooltip")));
        addRenderableWidget(outline); gated.add(outline);

    row += dynRowH + dynGap;
    // Values 0, 1 and 2 show as Off, Sneak and No sneak. A change goes through
    // Config.setTriggerMode and then refreshGating, so the hardness button's enabled state follows
    // at once.
    CycleButton<Integer> trigger = CycleButton.<Integer>builder(v -> v == 1
                ? Component.literal("Sneak")
                : (v == 2 ? Component.literal("No sneak") : Component.literal("Off")),
                Config.triggerMode)
            .withValues(0, 1, 2)
            .create(widgetX, row, widgetW, dynRowH,
                Component.translatable("gui.exothermbutanyminer.trigger_mode"),
                (btn, v) -> { Config.setTriggerMode(v); refreshGating(); });
        trigger.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.trigger_mode.tooltip")));
        addRenderableWidget(trigger); gated.add(trigger);

    row += dynRowH + dynGap;
    CycleButton<Boolean> hard = CycleButton.booleanBuilder(
                Component.literal("On"), Component.literal("Off"),
                Config.hardnessScalingEnabled)
            .create(widgetX, row, widgetW, dynRowH, Component.translatable("gui.exothermbutanyminer.hardness"),
                (btn, v) -> Config.hardnessScalingEnabled = v);
        hard.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.chunk_hardness.tooltip")));
        addRenderableWidget(hard); gated.add(hard);

    row += dynRowH + dynGap;
    // The slider value is rounded to a whole number for both the label and the stored reserve.
    TweakSlider durability = new TweakSlider(widgetX, row, widgetW, dynRowH,
            Config.MIN_DURABILITY_RESERVE, Config.MAX_DURABILITY_RESERVE, 1f, Config.durabilityReserve,
            v -> Component.translatable("gui.exothermbutanyminer.durability_reserve",
                Math.round(v)),
            v -> Config.durabilityReserve = Math.round(v));
        durability.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.durability_reserve.tooltip")));
        addRenderableWidget(durability); gated.add(durability);

    row += dynRowH + dynGap;
    EditBox chunkMax = new EditBox(font, widgetX, row, widgetW, 18,
                Component.translatable("gui.exothermbutanyminer.chunk_size"));
        chunkMax.setHint(Component.translatable("gui.exothermbutanyminer.chunk_size", Config.chunkMaxBlocks));
        chunkMax.setMaxLength(4);
        chunkMax.setValue(String.valueOf(Config.chunkMaxBlocks));
        chunkMax.setResponder(s -> {
            // Text that does not parse, including an empty or partly typed box, leaves the
            // previous value in place. Parsed values are clamped, so typing 0 stores
            // MIN_CHAIN_BLOCKS while the box still shows 0.
            try { Config.chunkMaxBlocks = Math.clamp(Integer.parseInt(s.trim()), Config.MIN_CHAIN_BLOCKS, Config.MAX_CHAIN_BLOCKS); }
            catch (NumberFormatException | NullPointerException ignored) {}
        });
        // A failure while building the tooltip only leaves the box without one.
        try { chunkMax.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.chunk_size.tooltip"))); } catch (Throwable ignored) {}
        addRenderableWidget(chunkMax);

    // Depth input
    row += dynRowH + dynGap;
    EditBox depthBox = new EditBox(font, widgetX, row, widgetW, 18,
        Component.translatable("gui.exothermbutanyminer.depth"));
    depthBox.setHint(Component.translatable("gui.exothermbutanyminer.depth"));
    depthBox.setMaxLength(2);
    depthBox.setValue(String.valueOf(Config.chunkDepth));
    depthBox.setResponder(s -> {
        // Same rules as the chunk size box: bad text is ignored and good values are clamped into
        // the depth range.
        try { Config.chunkDepth = Math.clamp(Integer.parseInt(s.trim()), Config.MIN_CHUNK_DEPTH, Config.MAX_CHUNK_DEPTH); }
        catch (NumberFormatException | NullPointerException ignored) {}
    });
    try { depthBox.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.depth.tooltip"))); } catch (Throwable ignored) {}
    addRenderableWidget(depthBox);
    row += dynRowH + dynGap;

    // --------------------------------- Right column --------------------------------- //
        boolean hasGooditems = isGooditemsLoaded();

    // right column layout (separate from left)
    int rRow = top + 12;
    // Like the left column but with no minimum taken from label width.
    int rWidgetW = rightW - 12;
    if (rWidgetW < 120) rWidgetW = Math.max(80, rightW - 10);
    int rWidgetX = rightX + (rightW - rWidgetW) / 2;

    Button gooditems = Button.builder(Component.translatable("gui.exothermbutanyminer.gooditems"),
    b -> { if (hasGooditems) openGooditems(); }).bounds(rWidgetX, rRow, rWidgetW, dynRowH).build();
    gooditems.setTooltip(Tooltip.create(Component.translatable(hasGooditems
        ? "gui.exothermbutanyminer.gooditems.tooltip"
        : "gui.exothermbutanyminer.gooditems.missing.tooltip")));
        addRenderableWidget(gooditems); gooditemsBtn = gooditems;

    // ----------------------------------- Bottom row (proportional) -----------------------------------
    // Position bottom row so there's roughly equal space between the config grid and the bottom of the window
    int remaining = this.height - bottom;
    // Centres the bottom row in the space below the content. Example at height 240: bottom is 200
    // and the row height is 18, so bottomY is 200 + 20 - 9 = 211. If the two clamps below
    // conflict, the second one applies.
    int bottomY = bottom + remaining / 2 - dynRowH / 2;
    if (bottomY + dynRowH > this.height - 4) bottomY = this.height - dynRowH - 4;
    if (bottomY < bottom + 4) bottomY = bottom + 4;

    // even spacing between buttons should scale slightly with window width
    int gapBtn = (int)(this.width * 0.02); if (gapBtn < 6) gapBtn = 6; if (gapBtn > 18) gapBtn = 18;
    // Width is the widest of the three labels plus 24, clamped to 80 to 160. It is then capped at
    // 28% of the window but kept at least 60; at width 400 the cap is 112.
    int btnW = Math.max(font.width(Component.translatable("gui.exothermbutanyminer.reset")),
                        Math.max(font.width(Component.translatable("gui.exothermbutanyminer.vein_mode")),
                                 font.width(CommonComponents.GUI_DONE))) + 24;
    if (btnW < 80) btnW = 80; if (btnW > 160) btnW = 160;
    int maxBtnW = (int)(this.width * 0.28); if (btnW > maxBtnW) btnW = Math.max(60, maxBtnW);
    int veinW = btnW;
    int totalW = btnW + veinW + btnW + gapBtn * 2;
    // Example: with btnW 112 and gapBtn 8, totalW is 352, so the row starts at 200 - 176 = 24.
    int centerX = (this.width / 2) - totalW / 2;

    Button reset = Button.builder(Component.translatable("gui.exothermbutanyminer.reset"),
        btn -> resetChunkToDefaults())
        .bounds(centerX, bottomY, btnW, dynRowH).build();
    // Passes this screen's parent, not this screen, so leaving the other menu goes back to where
    // this one was opened from.
    Button veinMode = Button.builder(Component.translatable("gui.exothermbutanyminer.vein_mode"),
        btn -> minecraft.gui.setScreen(new ConfigScreen(parent)))
        .bounds(centerX + btnW + gapBtn, bottomY, veinW, dynRowH).build();
    Button done = Button.builder(CommonComponents.GUI_DONE, btn -> onClose())
        .bounds(centerX + btnW + gapBtn + veinW + gapBtn, bottomY, btnW, dynRowH).build();

        reset.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.reset.tooltip")));
        veinMode.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.vein_mode.tooltip")));
        done.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.done.tooltip")));
        addRenderableWidget(reset); addRenderableWidget(veinMode); addRenderableWidget(done);

        // Runs after all widgets exist so that gooditemsBtn is already assigned.
        refreshGating();
    }

    private void resetChunkToDefaults() {
        // Rebuilding after the reset makes every widget read the new Config values again.
        Config.resetChunkDefaults();
        // Rebuild widgets so sliders refresh their displayed values and labels.
        rebuildWidgets();
        refreshGating();
    }

    private void refreshGating() {
        boolean hasGooditems = isGooditemsLoaded();
        // Everything is re-enabled first, then the hardness button (index 2) is disabled while
        // triggerMode is 0. The size check skips this when the list has not been filled yet.
        for (var b : gated) b.active = true;
        // hardness button should be disabled when triggerMode is disabled (0)
        if (gated.size() >= 3) {
            AbstractWidget hardnessBtn = gated.get(2);
            hardnessBtn.active = Config.triggerMode != 0;
        }
        if (gooditemsBtn != null) gooditemsBtn.active = hasGooditems;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Dims the whole screen with a semi-transparent black before drawing. The title is drawn
        // in white with a shadow, and the widgets are drawn afterwards on top.
        g.fill(0, 0, this.width, this.height, 0x80000000);
        // Draw title centered at top
        int cx = this.width / 2;
        g.text(font, this.title, cx - font.width(this.title) / 2, 7, 0xFFFFFFFF, true);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Runs the Config close hook and saves to disk before leaving. A null parent, as when the
        // menu key opens this screen, closes to the game.
        Config.onChunkMenuClose();
        Config.save();
        if (parent != null) minecraft.gui.setScreen(parent); else minecraft.gui.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while this menu is open.
        return false;
    }
}
