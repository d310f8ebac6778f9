/*
 * Builds an in-game settings screen with two columns, both read from and written to the static
 * Config fields. The left column has a preset cycler, a search box and a scrollable list of
 * blocks, where clicking a row flips that block's allowed state. The right column has tuning
 * widgets that write their values straight into Config. init derives all geometry from the window
 * size and can run again on rebuild, so it first empties the widget, gated and tuningEntries
 * lists. Rendering, scrolling and click handling all index the filtered list by 22-pixel rows, and
 * tuning widgets move by tuningScroll from their stored base y. Closing calls
 * Config.onVeinMenuClose and Config.save before switching screens.
 */
package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.ChainBreaker;
import com.drabenix.exothermbutanyminer.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The screen owns the block list and scroll state itself instead of using a list widget, so its
 * rendering and mouse handlers must agree on the same geometry fields (listTop, listBottom,
 * rightTop, rightBottom) that init sets.
 */
public final class ConfigScreen extends Screen {
    /**
     * Default tuning row height; init and tuningContentHeight both drop it to 18 when the window
     * is under 300 pixels tall, and the two must stay in step.
     */
    private static final int ROW_H = 20;
    private static final int ROW_GAP = 6;
    private static final int SECTION_GAP = 14;

    /**
     * Screen to return to on close; may be null, in which case onClose clears the screen instead.
     */
    private final Screen parent;

    /** Tuning widgets (right column) whose active state is managed by refreshGating. */
    private final List<AbstractWidget> gated = new ArrayList<>();

    /**
     * Every block chosen by collectAllRelevant, sorted by registry id; filtered is the subset that
     * matches the search text and is what the list draws and clicks against.
     */
    private final List<Block> allBlocks = new ArrayList<>();
    private final List<Block> filtered = new ArrayList<>();

    /**
     * baseY is the widget's unscrolled y; applyTuningScroll sets the real y to baseY -
     * tuningScroll, so the base value must be kept for scrolling to be reversible.
     */
    private record TuningEntry(AbstractWidget widget, int baseY) {}
    private final List<TuningEntry> tuningEntries = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Index of the first visible row in filtered, not a pixel offset; it is kept within
     * 0..maxScroll().
     */
    private int blockScroll;
    private static final int SCROLLBAR = 4;

    private boolean draggingScrollbar;
    /**
     * Pixel offset of the tuning column, unlike blockScroll which counts rows; it survives init
     * and is clamped there when rows shrink.
     */
    private int tuningScroll;
    private boolean draggingTuningScrollbar;

    /**
     * Left-column bounds set by init; until init runs they are zero, so visibleRows falls back to
     * 1.
     */
    private int listTop;
    private int listBottom;
    private int listLeft;
    private int listWidth;

    /**
     * Right-column bounds set by init; rightBottom matches the left column's bottom so both panels
     * end together.
     */
    private int rightLeft;
    private int rightWidth;
    private int rightTop;
    private int rightBottom;

    private Button gooditemsBtn;
    private AbstractWidget hardnessBtn;
    /** Preset in the left column: tracked separately so refreshGating doesn't touch it. */
    private Button presetBtn;

    /**
     * Opens with no parent, so closing returns to no screen.
     */
    public ConfigScreen() {
        this(null);
    }

    public ConfigScreen(Screen parent) {
        super(Component.translatable("gui.exothermbutanyminer.vein_mode.title"));
        this.parent = parent;
    }

    // The gooditems mod is optional and is reached by reflection, without a compile-time dependency.
    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by sample_dev CC-BY-ND-4.0";

    /**
     * Delegates to SiblingMods.loaded with the sibling mod's id; refreshGating and
     * buildTuningWidgets each ask again rather than caching the answer on the screen.
     */
    private static boolean isGooditemsLoaded() {
        // safe check of the gooditems mod
        return SiblingMods.loaded("exothermbutgooditems");
    }

    private void openGooditems() {
        // Navigate to the sibling mod's settings screen if installed.
        try {
            // The class is looked up by name at click time, so this mod compiles and runs without
            // it; any failure lands in the catch below.
            Class<?> c = Class.forName("com.drabenix.exothermbutgooditems.client.GoodItemsScreen");
            // Requires a public no-argument constructor; the instanceof check below skips the
            // switch if the object is not a Screen.
            Object s = c.getDeclaredConstructor().newInstance();
            if (s instanceof Screen scr) {
                minecraft.gui.setScreen(scr);
            }
        } catch (Throwable ignored) {
            // unavailable — silently keep current screen open
        }
    }

    @Override
    protected void init() {
        // init runs on first open and again on every resize or rebuildWidgets, so widgets and both
        // tracking lists are emptied first to avoid duplicate entries.
        clearWidgets();
        gated.clear();
        tuningEntries.clear();

        // Scale row geometry to the available window so nothing clips.
        int dynRowH = (height < 300) ? 18 : ROW_H;
        // Gap scales with window height within 4..8; e.g. height 240 gives 3, raised to 4. The
        // section gap follows the same pattern within 10..SECTION_GAP, so 240 gives 7, raised to
        // 10.
        int dynGap = Math.clamp((int) (height * 0.015), 4, 8);
        int sectionGap = Math.clamp((int) (height * 0.03), 10, SECTION_GAP);

        // Columns take 35% each with 12.5% side margins and a 5% gutter; e.g. width 400 gives
        // leftX 50, rightX 50+140+20 = 210.
        int leftW = (int) (width * 0.35);
        int rightW = (int) (width * 0.35);
        int side = (int) (width * 0.125);
        int gap = (int) (width * 0.05);
        int leftX = side;
        int rightX = side + leftW + gap;

        int top = 32;
        int contentH = (int) (height * 0.75);
        int leftBottom = top + contentH;
        // Keeps at least 40 pixels below the columns for the bottom buttons; e.g. height 240 gives
        // 32+180 = 212, cut to 200.
        if (leftBottom > height - 40) {
            leftBottom = height - 40;
        }

        // Block list area (left)
        listLeft = leftX;
        listWidth = leftW;

        // Preset cycle
        int presetY = top + 6;
        // The label reflects Config.blockPreset at build time; cyclePreset and block clicks
        // refresh it afterwards.
        presetBtn = Button.builder(presetLabel(), b -> cyclePreset())
            .bounds(leftX, presetY, leftW, dynRowH).build();
        presetBtn.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.preset.tooltip")));
        addRenderableWidget(presetBtn);

        // Filter box just below the preset button
        int searchY = presetY + dynRowH + 6;
        // Height 18 is fixed here and reused by listTop and the search-box tooltip hit box in
        // extractRenderState.
        searchBox = new EditBox(font, leftX, searchY, leftW, 18,
            Component.translatable("gui.exothermbutanyminer.search_hint"));
        searchBox.setHint(Component.translatable("gui.exothermbutanyminer.search_hint"));
        searchBox.setMaxLength(32);
        // Any edit refilters and jumps back to the first row so the new results start at the top.
        searchBox.setResponder(s -> {
            updateFiltered();
            blockScroll = 0;
        });
        try {
            searchBox.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.search.tooltip")));
        } catch (Throwable ignored) {
        }
        addRenderableWidget(searchBox);

        // With presetY 38 and an 18-pixel row, searchY is 62 and listTop is 62+18+16 = 96, leaving
        // 16 pixels for the heading drawn at listTop - 10.
        listTop = searchY + 18 + 16; // leave room for the "Blocks" heading
        listBottom = leftBottom;

        // Must follow the listTop and listBottom assignments, because updateFiltered clamps
        // blockScroll using visibleRows.
        collectAllRelevant();
        updateFiltered();


        // Right column: tuning
        rightLeft = rightX;
        rightWidth = rightW;
        rightTop = top + 6;
        rightBottom = leftBottom;
        // Widgets are laid out at their unscrolled base y; the lines below clamp the kept
        // tuningScroll and move them into place.
        buildTuningWidgets(rightX, rightTop, rightW, dynRowH, dynGap, sectionGap);
        // clamp tuning scroll to any row shrink
        int tuningContent = 0;
        if (!tuningEntries.isEmpty()) {
            int lastBase = tuningEntries.get(tuningEntries.size() - 1).baseY();
            tuningContent = lastBase + dynRowH - rightTop;
        }
        int visibleHeight = Math.max(0, rightBottom - rightTop);
        int maxTuningScroll = Math.max(0, tuningContent - visibleHeight);
        // Uses the same content formula as tuningContentHeight; e.g. content 260 in a 168-pixel
        // column allows at most 92 pixels of scroll.
        tuningScroll = Math.clamp(tuningScroll, 0, maxTuningScroll);
        applyTuningScroll();

        // Centers the button row in the space under the columns, then keeps it 4 pixels from both
        // the window bottom and the column bottom; e.g. height 240 and leftBottom 200 give
        // 200+20-9 = 211.
        int remaining = height - leftBottom;
        int btnY = leftBottom + (remaining / 2) - (dynRowH / 2);
        if (btnY + dynRowH > height - 4) {
            btnY = height - dynRowH - 4;
        }
        if (btnY < leftBottom + 4) {
            btnY = leftBottom + 4;
        }
        // Spacing is 2% of width, held within 6..18; width 400 gives 8.
        int gapBtn = (int) (width * 0.02);
        if (gapBtn < 6) {
            gapBtn = 6;
        }
        if (gapBtn > 18) {
            gapBtn = 18;
        }
        // Width is the widest of the three labels plus 24, held within 80..160, and then cut to
        // 28% of the window (at least 60) on narrow screens.
        int btnW = Math.max(font.width(Component.translatable("gui.exothermbutanyminer.reset")),
            Math.max(font.width(Component.translatable("gui.exothermbutanyminer.tunnel_mode")),
                font.width(CommonComponents.GUI_DONE))) + 24;
        if (btnW < 80) {
            btnW = 80;
        }
        if (btnW > 160) {
            btnW = 160;
        }
        int maxBtnW = (int) (width * 0.28);
        if (btnW > maxBtnW) {
            btnW = Math.max(60, maxBtnW);
        }
        int extrasW = btnW;
        // Three buttons and two gaps are centered together; e.g. btnW 94 and gap 8 give 298, so
        // centerX = 200 - 149 = 51 on a 400-wide window.
        int totalW = btnW + extrasW + btnW + gapBtn * 2;
        int centerX = (width / 2) - (totalW / 2);
        // vein tuning "Reset" (defaults) and "Done" (back)
        Button reset = Button.builder(Component.translatable("gui.exothermbutanyminer.reset"), b -> resetVeinToDefaults())
            .bounds(centerX, btnY, btnW, dynRowH).build();
        // "Tunnel mode" opens the Extras screen, which keeps this screen's parent
        Button tunnelModeBtn = Button.builder(Component.translatable("gui.exothermbutanyminer.tunnel_mode"),
                b -> minecraft.gui.setScreen(new ExtrasScreen(parent)))
            .bounds(centerX + btnW + gapBtn, btnY, extrasW, dynRowH).build();
        // Done goes through onClose so the config is saved the same way as when the screen is
        // closed by other means.
        Button done = Button.builder(CommonComponents.GUI_DONE, b -> onClose())
            .bounds(centerX + btnW + gapBtn + extrasW + gapBtn, btnY, btnW, dynRowH).build();
        reset.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.reset.tooltip")));
        tunnelModeBtn.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.tunnel_mode.tooltip")));
        done.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutanyminer.done.tooltip")));
        addRenderableWidget(reset);
        addRenderableWidget(tunnelModeBtn);
        addRenderableWidget(done);

        // Must run after all gated widgets exist so their active flags match the current trigger
        // mode and sibling-mod state.
        refreshGating();
    }

    /**
     * Builds the tuning column top to bottom, advancing row by rowH plus gap for each widget.
     * Every widget goes into gated and tuningEntries in build order, so the last entry is always
     * the lowest one, which the scroll-height math relies on.
     */
    private void buildTuningWidgets(int x, int y, int width, int rowH, int gap, int sectionGap) {
        int row = y;
        // choose a robust tuning width based on current overall GUI width and longest label
        int widgetW = Math.min(Math.max(120, (int) (this.width * 0.35)), width);
        // Widgets get at least 70 pixels beyond the longest label, but never exceed the column
        // width; e.g. a 100-pixel label needs 170, which a 140-pixel column caps at 140.
        int pad = 70;
        int longest = font.width(Component.translatable("gui.exothermbutanyminer.gooditems"));
        for (String key : new String[]{
                "gui.exothermbutanyminer.trigger_mode",
                "gui.exothermbutanyminer.leaf_decay",
                "gui.exothermbutanyminer.auto_replant",
                "gui.exothermbutanyminer.pickup_boost",
                "gui.exothermbutanyminer.durability_reserve"}) {
            longest = Math.max(longest, font.width(Component.translatable(key)));
        }
        if (widgetW < longest + pad) {
            widgetW = Math.min(longest + pad, width);
        }
        if (widgetW > width) {
            widgetW = width;
        }
        // Centers narrower widgets inside the column.
        int widgetX = x + (width - widgetW) / 2;

        // Trigger mode — cycles off / sneak / no sneak
        CycleButton<Integer> trigger = CycleButton.<Integer>builder(
                tm -> tm == 1 ? Component.literal("Sneak") : tm == 2 ? Component.literal("No sneak") : Component.literal("Off"),
                Config.triggerMode)
            .withValues(0, 1, 2)
            .create(widgetX, row, widgetW, rowH, Component.translatable("gui.exothermbutanyminer.trigger_mode"),
                (b, tm) -> {
                    // Changing the trigger mode re-runs gating at once because the hardness toggle
                    // is only active when the mode is not 0.
                    Config.setTriggerMode(tm);
                    refreshGating();
                });
        registerTuning(trigger, row, "gui.exothermbutanyminer.trigger_mode.tooltip");
        row += rowH + gap;

        // Preview is registered like the other tuning rows, so refreshGating always leaves it
        // active.
        CycleButton<Boolean> outline = CycleButton.booleanBuilder(
                Component.literal("On"), Component.literal("Off"), Config.previewHighlightEnabled)
            .create(widgetX, row, widgetW, rowH, Component.translatable("gui.exothermbutanyminer.preview"),
                (b, v) -> Config.previewHighlightEnabled = v);
        registerTuning(outline, row, "gui.exothermbutanyminer.preview.tooltip");
        row += rowH + gap;

        // Each helper returns the next row's y, so the calls must stay chained in this order.
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutanyminer.leaf_decay", Config.leafDecayEnabled,
            v -> Config.leafDecayEnabled = v);
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutanyminer.auto_replant", Config.autoReplantEnabled,
            v -> Config.autoReplantEnabled = v);
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutanyminer.pickup_boost", Config.pickupBoostEnabled,
            v -> Config.pickupBoostEnabled = v);

        // Hardness scaling toggle
        row = addGatedToggle(widgetX, row, widgetW, rowH, gap, "gui.exothermbutanyminer.hardness", Config.hardnessScalingEnabled,
            v -> Config.hardnessScalingEnabled = v);
        // Captures the hardness toggle as the entry just added, so refreshGating can gate it by
        // trigger mode; inserting another widget before this line would change which widget is
        // captured.
        if (!tuningEntries.isEmpty()) {
            hardnessBtn = tuningEntries.get(tuningEntries.size() - 1).widget();
        }

        // An extra section gap separates the toggles from the numeric settings.
        row += sectionGap;
        row = addGatedCount(widgetX, row, widgetW, rowH, gap, Config.MIN_CHAIN_BLOCKS, Config.MAX_CHAIN_BLOCKS, Config.chainMaxBlocks,
            v -> Config.chainMaxBlocks = v, "gui.exothermbutanyminer.chain_size", "gui.exothermbutanyminer.chain_size.tooltip");

        // Step 1.0 keeps the slider on whole numbers, and the value is rounded again before being
        // stored as an int.
        row = addGatedSlider(widgetX, row, widgetW, rowH, gap, Config.MIN_DURABILITY_RESERVE, Config.MAX_DURABILITY_RESERVE, 1.0f, Config.durabilityReserve,
            v -> Component.translatable("gui.exothermbutanyminer.durability_reserve", Math.round(v)),
            v -> Config.durabilityReserve = Math.round(v),
            "gui.exothermbutanyminer.durability_reserve.tooltip");
        // Button to the sibling gooditems mod's settings screen, a small gap below
        // the other tuning entries; inactive when that mod isn't installed.
        row += gap;
        // Read once here; the click handler and tooltip use this captured value, while the active
        // flag is recomputed by refreshGating.
        boolean gooditemsLoaded = isGooditemsLoaded();
        Button gooditems = Button.builder(Component.translatable("gui.exothermbutanyminer.gooditems"), b -> {
            if (gooditemsLoaded) {
                openGooditems();
            }
        }).bounds(widgetX, row, widgetW, rowH).build();
        gooditems.setTooltip(Tooltip.create(Component.translatable(gooditemsLoaded
                ? "gui.exothermbutanyminer.gooditems.tooltip"
                : "gui.exothermbutanyminer.gooditems.missing.tooltip")));
        addRenderableWidget(gooditems);
        gated.add(gooditems);
        // Added last, so its baseY defines the bottom of the tuning content for scrolling.
        tuningEntries.add(new TuningEntry(gooditems, row));
        gooditemsBtn = gooditems;
    }

    /**
     * Rebuilds allBlocks from the whole block registry using each block's default state;
     * multiblocks per ChainBreaker are always skipped.
     */
    private void collectAllRelevant() {
        allBlocks.clear();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            if (ChainBreaker.isMultiblock(state)) {
                continue;
            }
            // Show every block that is realistically breakable in relevant contexts:
            // anything in the c:ores tag, anything mineable with pickaxe, axe, shovel
            // or hoe, plus the blocks the mod explicitly supports (logs, leaves, crops, etc.).
            boolean add = state.is(BlockTags.LOGS)
                || state.is(BlockTags.LEAVES)
                || block == Blocks.SUGAR_CANE
                || block == Blocks.KELP
                || block == Blocks.KELP_PLANT
                || block == Blocks.BAMBOO
                || block == Blocks.BAMBOO_SAPLING
                || block == Blocks.CACTUS
                || block == Blocks.WHEAT
                || block == Blocks.CARROTS
                || block == Blocks.POTATOES
                || block == Blocks.BEETROOTS
                || block == Blocks.TORCHFLOWER_CROP
                || block == Blocks.PITCHER_CROP
                || block == Blocks.MELON_STEM
                || block == Blocks.PUMPKIN_STEM
                || block == Blocks.ATTACHED_MELON_STEM
                || block == Blocks.ATTACHED_PUMPKIN_STEM
                || block == Blocks.SWEET_BERRY_BUSH
                || block == Blocks.COCOA
                || block == Blocks.NETHER_WART
                || block == Blocks.CHORUS_PLANT
                || block == Blocks.CHORUS_FLOWER
                || block == Blocks.WEEPING_VINES
                || block == Blocks.WEEPING_VINES_PLANT
                || block == Blocks.TWISTING_VINES
                || block == Blocks.TWISTING_VINES_PLANT
                || block == Blocks.CAVE_VINES
                || block == Blocks.CAVE_VINES_PLANT
                || block == Blocks.NETHER_QUARTZ_ORE
                || block == Blocks.ANCIENT_DEBRIS
                || block == Blocks.GILDED_BLACKSTONE
                || block == Blocks.NETHER_GOLD_ORE
                || state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || state.is(BlockTags.MINEABLE_WITH_AXE)
                || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                || state.is(BlockTags.MINEABLE_WITH_HOE)
                || state.is(TagKey.create(Registries.BLOCK,
                    Identifier.fromNamespaceAndPath("c", "ores")));
            // A block is kept if any tag or identity test matches; the tool tags alone already
            // cover most stone, wood and soil blocks.
            if (!add) {
                continue;
            }
            allBlocks.add(block);
        }
        // Sorting by registry id string keeps the list order stable between openings and groups
        // blocks by namespace.
        allBlocks.sort((a, b) -> BuiltInRegistries.BLOCK.getKey(a).toString()
            .compareTo(BuiltInRegistries.BLOCK.getKey(b).toString()));
    }

    /**
     * Case-insensitive substring match against both the registry id and the display name; an empty
     * query keeps every block in allBlocks.
     */
    private void updateFiltered() {
        // searchBox is still null if this runs before init has created it, so the query is treated
        // as empty.
        String q = searchBox == null ? "" : searchBox.getValue().toLowerCase();
        filtered.clear();
        for (Block block : allBlocks) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            String idStr = id == null ? "" : id.toString().toLowerCase();
            String name = "";
            try {
                name = block.getName().getString().toLowerCase();
            } catch (Throwable t) {
                name = idStr;
            }
            // E.g. query "oak" matches minecraft:oak_log by id and any block whose name contains
            // "Oak".
            if (q.isEmpty() || idStr.contains(q) || name.contains(q)) {
                filtered.add(block);
            }
        }
        // Clamps against the new result count, so a shorter list never leaves the view past its
        // end.
        blockScroll = Math.clamp(blockScroll, 0, maxScroll());
    }

    /**
     * Whole 22-pixel rows that fit, at least 1; e.g. 96..200 gives 104/22 = 4 rows.
     */
    private int visibleRows() {
        return Math.max(1, (listBottom - listTop) / 22);
    }

    /**
     * Highest first-row index that still fills the view; e.g. 10 matches and 4 visible rows give
     * 6, and 3 matches give 0.
     */
    private int maxScroll() {
        return Math.max(0, filtered.size() - visibleRows());
    }

    // ---- tuning list scrolling ----

    private int tuningVisibleHeight() {
        return Math.max(0, rightBottom - rightTop);
    }

    /**
     * Measures from rightTop to the bottom of the last entry, using the same row height rule as
     * init.
     */
    private int tuningContentHeight() {
        if (tuningEntries.isEmpty()) {
            return 0;
        }
        int last = tuningEntries.get(tuningEntries.size() - 1).baseY();
        // Must match the dynRowH rule in init, or the scroll range would disagree with the
        // laid-out rows.
        int rowH = (height < 300) ? 18 : ROW_H;
        return last + rowH - rightTop;
    }

    /**
     * E.g. content 260 and visible 168 give 92; content that fits gives 0, which hides the tuning
     * scrollbar.
     */
    private int tuningMaxScroll() {
        return Math.max(0, tuningContentHeight() - tuningVisibleHeight());
    }

    /**
     * Moves every tuning widget to its base y minus tuningScroll, so this must run after any
     * change to tuningScroll.
     */
    private void applyTuningScroll() {
        for (TuningEntry e : tuningEntries) {
            e.widget().setY(e.baseY() - tuningScroll);
            // hide rows that are scrolled out of the right column's visible band
            // and keep the widget from intercepting clicks there
            int y = e.widget().getY();
            int h = e.widget().getHeight();
            // A widget stays visible if any part of it overlaps the column band; e.g. base y 300
            // with scroll 60 sits at 240, which is visible when rightBottom is above 240.
            boolean inside = y + h > rightTop && y < rightBottom;
            e.widget().visible = inside;
        }
    }

    /**
     * Values matching neither BLOCK_PRESET_ALL nor BLOCK_PRESET_MANUAL show the ore and logs
     * label.
     */
    private static Component presetLabel() {
        String value = switch (Config.blockPreset) {
            case Config.BLOCK_PRESET_ALL -> "gui.exothermbutanyminer.preset.all";
            case Config.BLOCK_PRESET_MANUAL -> "gui.exothermbutanyminer.preset.manual";
            default -> "gui.exothermbutanyminer.preset.ore_logs";
        };
        return Component.translatable("gui.exothermbutanyminer.preset", Component.translatable(value));
    }

    private void cyclePreset() {
        // Advances through three values by modulo, so the value after 2 wraps to 0.
        Config.setBlockPreset((Config.blockPreset + 1) % 3);
        if (presetBtn != null) {
            presetBtn.setMessage(presetLabel());
        }
    }

    /**
     * Only widgets in gated are touched; the preset button is kept out of that list so it never
     * changes here.
     */
    private void refreshGating() {
        boolean gooditemsLoaded = isGooditemsLoaded();
        for (AbstractWidget widget : gated) {
            if (widget == gooditemsBtn) {
                widget.active = gooditemsLoaded;
            } else if (widget == hardnessBtn) {
                // The hardness toggle is inactive while the trigger mode is 0.
                widget.active = Config.triggerMode != 0;
            } else {
                widget.active = true;
            }
        }
        // search + block list stay usable regardless of feature modes
        if (searchBox != null) {
            searchBox.setEditable(true);
        }
    }

    /**
     * Resets Config first, then rebuildWidgets re-runs init so every widget reads the new values;
     * both scroll positions return to the top.
     */
    private void resetVeinToDefaults() {
        Config.resetVeinDefaults();
        tuningScroll = 0;
        blockScroll = 0;
        // Rebuilding also clears gated and tuningEntries, so stale widget references are dropped.
        rebuildWidgets();
        refreshGating();
    }

    /**
     * Only builds the button; addGatedToggle does the registering.
     */
    private CycleButton<Boolean> addToggle(int x, int y, int width, int rowH, String key, boolean initial, Consumer<Boolean> onChange) {
        return CycleButton.booleanBuilder(CommonComponents.OPTION_ON, CommonComponents.OPTION_OFF, initial)
            .create(x, y, width, rowH, Component.translatable(key), (b, v) -> onChange.accept(v));
    }

    /**
     * Builds the toggle, registers it with the tooltip key formed by appending ".tooltip", and
     * returns the next row's y.
     */
    private int addGatedToggle(int x, int y, int width, int rowH, int gap, String key, boolean initial, Consumer<Boolean> onChange) {
        AbstractWidget w = addToggle(x, y, width, rowH, key, initial, onChange);
        registerTuning(w, y, key + ".tooltip");
        return y + rowH + gap;
    }

    /**
     * Same as registerTuning but sets up the slider inline; the returned y advances by one row and
     * gap.
     */
    private int addGatedSlider(int x, int y, int width, int rowH, int gap, float min, float max, float step, float initial,
                               Function<Float, Component> label, Consumer<Float> onChange, String tooltipKey) {
        TweakSlider slider = new TweakSlider(x, y, width, rowH, min, max, step, initial, label, onChange);
        slider.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(slider);
        gated.add(slider);
        tuningEntries.add(new TuningEntry(slider, y));
        return y + rowH + gap;
    }

    /**
     * A text box for whole numbers. Input is parsed and clamped to min..max before being stored,
     * so e.g. "9999" stores max. The field itself still shows what was typed.
     */
    private int addGatedCount(int x, int y, int width, int rowH, int gap, int min, int max, int initial,
                              Consumer<Integer> onChange, String labelKey, String tooltipKey) {
        EditBox box = new EditBox(font, x, y, width, rowH, Component.translatable(labelKey));
        box.setHint(Component.translatable(labelKey, initial));
        // Four characters are enough for the count; the hint shows the label with the initial
        // value.
        box.setMaxLength(4);
        box.setValue(String.valueOf(initial));
        box.setResponder(s -> {
            try {
                // Text that is not a number, including an empty box, is ignored, and the previous
                // Config value stays.
                onChange.accept(Math.clamp(Integer.parseInt(s.trim()), min, max));
            } catch (NumberFormatException | NullPointerException ignored) {
            }
        });
        try {
            box.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        } catch (Throwable ignored) {
        }
        addRenderableWidget(box);
        gated.add(box);
        tuningEntries.add(new TuningEntry(box, y));
        return y + rowH + gap;
    }

    /**
     * Shared registration for tuning widgets: tooltip, rendering, gating and scrolling.
     */
    private void registerTuning(AbstractWidget widget, int baseY, String tooltipKey) {
        widget.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(widget);
        gated.add(widget);
        tuningEntries.add(new TuningEntry(widget, baseY));
    }

    /**
     * Draw order matters: background, headings, clipped block rows and scrollbars first, then
     * super draws the widgets on top, then tooltips are queued for the next frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // A half-transparent black fill dims whatever is behind the screen.
        g.fill(0, 0, width, height, 0x80000000);

        int center = width / 2;
        g.text(font, title, center - font.width(title) / 2, 7, 0xFFFFFFFF, true);

        // Left heading: Blocks
        g.text(font, Component.translatable("gui.exothermbutanyminer.section.blocks"), listLeft + 2, listTop - 10, 0xFFFFFFFF, true);

        // Block list, clipped to the left column
        g.enableScissor(listLeft, listTop, listLeft + listWidth, listBottom);
        // Starts blockScroll rows above listTop; e.g. scroll 3 with listTop 96 puts the first row
        // at 30, so only rows reaching past listTop are drawn.
        int y = listTop - blockScroll * 22;
        for (int i = 0; i < filtered.size(); i++) {
            // Rows wholly outside the band are skipped; the scissor trims rows that are only
            // partly inside.
            if (y + 22 > listTop && y < listBottom) {
                renderBlockRow(g, filtered.get(i), y, mouseX, mouseY);
            }
            y += 22;
        }
        g.disableScissor();
        // Each scrollbar is drawn only when its content overflows, matching the hit tests in
        // mouseClicked.
        if (filtered.size() > visibleRows()) {
            drawScrollbar(g);
        }
        if (tuningMaxScroll() > 0) {
            drawTuningScrollbar(g);
        }

        // Right heading: Tuning
        g.text(font, Component.translatable("gui.exothermbutanyminer.section.tuning"), rightLeft + 2, rightTop - 10, 0xFFFFFFFF, true);

        // Widgets are drawn after the list so the search box and tuning widgets sit above the list
        // background.
        super.extractRenderState(g, mouseX, mouseY, delta);

        // tooltips
        if (mouseX >= listLeft && mouseX < listLeft + listWidth && mouseY >= searchBox.getY() && mouseY < searchBox.getY() + 18) {
            g.setComponentTooltipForNextFrame(font, List.of(Component.translatable("gui.exothermbutanyminer.search.tooltip")), mouseX, mouseY);
        } else if (mouseX >= listLeft && mouseX < listLeft + listWidth - SCROLLBAR && mouseY >= listTop && mouseY < listBottom) {
            // Same row math as mouseClicked, so the tooltip always describes the row a click would
            // toggle.
            int row = (mouseY - listTop) / 22 + blockScroll;
            if (row >= 0 && row < filtered.size()) {
                Block block = filtered.get(row);
                Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                String idStr = id == null ? "unknown" : id.toString();
                // The tooltip shows the current allowed state for this block's id.
                boolean enabled = Config.isBlockAllowedId(idStr);
                g.setComponentTooltipForNextFrame(font, List.of(
                    Component.translatable(enabled ? "gui.exothermbutanyminer.block.tooltip.enabled"
                        : "gui.exothermbutanyminer.block.tooltip.disabled", idStr)), mouseX, mouseY);
            }
        } else if (filtered.size() > visibleRows()) {
            // Reached only when the pointer is in the scrollbar strip, since the branch above
            // excludes that strip.
            int trackX = listLeft + listWidth - SCROLLBAR;
            if (mouseX >= trackX && mouseX < trackX + SCROLLBAR && mouseY >= listTop && mouseY < listBottom) {
                g.setComponentTooltipForNextFrame(font, List.of(Component.translatable("gui.exothermbutanyminer.scrollbar.tooltip")), mouseX, mouseY);
            }
        }
        // Checked separately so the tuning scrollbar tooltip can appear alongside the left-column
        // checks.
        if (tuningMaxScroll() > 0) {
            int tTrackX = tuningScrollbarX();
            if (mouseX >= tTrackX && mouseX < tTrackX + SCROLLBAR && mouseY >= rightTop && mouseY < rightBottom) {
                g.setComponentTooltipForNextFrame(font, List.of(Component.translatable("gui.exothermbutanyminer.scrollbar.tooltip")), mouseX, mouseY);
            }
        }

        // Section headers tooltips
        if (mouseX >= listLeft && mouseX < listLeft + listWidth && mouseY >= listTop - 10 && mouseY < listTop - 2) {
            g.setComponentTooltipForNextFrame(font, List.of(Component.translatable("gui.exothermbutanyminer.section.blocks.tooltip")), mouseX, mouseY);
        } else if (mouseX >= rightLeft && mouseX < rightLeft + rightWidth && mouseY >= rightTop - 10 && mouseY < rightTop - 2) {
            g.setComponentTooltipForNextFrame(font, List.of(Component.translatable("gui.exothermbutanyminer.section.tuning.tooltip")), mouseX, mouseY);
        }
    }

    /**
     * Thumb size is proportional to the visible share of rows, with a minimum of 18; e.g. track
     * 104, 4 of 10 rows gives 41, and scroll 3 of 6 puts it at 96 + 63*3/6 = 127.
     */
    private void drawScrollbar(GuiGraphicsExtractor g) {
        int trackX = listLeft + listWidth - SCROLLBAR;
        int trackH = listBottom - listTop;
        int thumbH = Math.max(18, trackH * visibleRows() / Math.max(1, filtered.size()));
        // Dividing by at least 1 avoids dividing by zero when maxScroll is 0.
        int thumbY = listTop + (trackH - thumbH) * blockScroll / Math.max(1, maxScroll());
        g.fill(trackX, listTop, trackX + SCROLLBAR, listBottom, 0xFF555555);
        g.fill(trackX, thumbY, trackX + SCROLLBAR, thumbY + thumbH, 0xFFAAAAAA);
    }

    /** Scrollbar sits to the right of the farthest widget so rows aren't under it. */
    private int tuningScrollbarX() {
        // One percent of width with a 2-pixel minimum between the widgets and the bar.
        int spacing = (int) (width * 0.01);
        if (spacing < 2) {
            spacing = 2;
        }
        int farRight = rightLeft + rightWidth;
        // Uses the widest widget's right edge; widgets centered narrower than the column pull the
        // bar inward.
        if (!tuningEntries.isEmpty()) {
            int max = 0;
            for (TuningEntry e : tuningEntries) {
                int r = e.widget().getX() + e.widget().getWidth();
                if (r > max) {
                    max = r;
                }
            }
            if (max > 0) {
                farRight = max;
            }
        }
        int x = farRight + spacing;
        // clamp so the bar never falls off-screen
        if (x + SCROLLBAR > width - 2) {
            // Keeps the bar 2 pixels inside the window's right edge.
            x = width - SCROLLBAR - 2;
        }
        // If that clamp pushed it left of the column, it is put on the column's own right edge
        // instead.
        if (x < rightLeft) {
            x = rightLeft + rightWidth - SCROLLBAR;
        }
        return x;
    }

    /**
     * Same thumb math as drawScrollbar but in pixels; e.g. track 168 and content 260 give a thumb
     * of 168*168/260 = 108.
     */
    private void drawTuningScrollbar(GuiGraphicsExtractor g) {
        int trackX = tuningScrollbarX();
        int top = rightTop;
        int trackH = Math.max(0, rightBottom - top);
        // A column with no height has nothing to draw.
        if (trackH <= 0) {
            return;
        }
        int content = tuningContentHeight();
        int visible = tuningVisibleHeight();
        int thumbH = Math.max(18, trackH * visible / Math.max(1, content));
        int max = tuningMaxScroll();
        int thumbY = top + (trackH - thumbH) * tuningScroll / Math.max(1, max);
        g.fill(trackX, top, trackX + SCROLLBAR, rightBottom, 0xFF555555);
        g.fill(trackX, thumbY, trackX + SCROLLBAR, thumbY + thumbH, 0xFFAAAAAA);
    }

    /**
     * Draws one 22-pixel row: background, state bar, item icon, name and ON or OFF text, leaving
     * the scrollbar strip clear.
     */
    private void renderBlockRow(GuiGraphicsExtractor g, Block block, int y, int mouseX, int mouseY) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        String idStr = id == null ? "unknown" : id.toString();
        boolean enabled = Config.isBlockAllowedId(idStr);
        boolean hovered = mouseX >= listLeft && mouseX < listLeft + listWidth - SCROLLBAR && mouseY >= y && mouseY < y + 22;

        int right = listLeft + listWidth - SCROLLBAR;
        // Stripes alternate by the row's screen y in 22-pixel bands, and the hovered row is
        // lighter.
        int bg = hovered ? 0xFF444444 : ((y / 22 % 2 == 0) ? 0xFF333333 : 0xFF2A2A2A);
        g.fill(listLeft, y, right, y + 21, bg);
        // green = enabled / grey = disabled bar on the row's left edge
        g.fill(listLeft, y, listLeft + 2, y + 21, enabled ? 0xFF55FF55 : 0xFF777777);
        // top edge highlight for the hovered row
        if (hovered) {
            g.fill(listLeft + 2, y, right, y + 1, 0xFFAAAAAA);
        }

        // Item icon for the block
        try {
            // Blocks without an item form are skipped, and any failure drawing the icon leaves the
            // row without one.
            Item item = block.asItem();
            if (item != Items.AIR) {
                g.item(new ItemStack(item), listLeft + 5, y + 3);
            }
        } catch (Throwable ignored) {
        }

        String name;
        try {
            name = block.getName().getString();
        } catch (Throwable t) {
            name = idStr;
        }
        // disabled blocks are drawn dimmed
        g.text(font, name, listLeft + 23, y + 7, enabled ? 0xFFFFFFFF : 0xFFAAAAAA, false);
        // trailing ON / OFF
        String state = enabled ? "ON" : "OFF";
        // Right-aligned 5 pixels inside the scrollbar strip.
        g.text(font, state, right - font.width(state) - 5, y + 7, enabled ? 0xFF55FF55 : 0xFFAAAAAA, false);
        // subtle bottom separator line for readability
        g.fill(listLeft + 2, y + 21, right, y + 22, 0xFF555555);
    }

    /**
     * Left or right button: scrollbar hits start a drag; a hit on a list row flips that block's
     * allowed state. Other clicks go to the widgets.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (click.button() == 0 || click.button() == 1) {
            int trackX = listLeft + listWidth - SCROLLBAR;
            // Scrollbar hits are tested first, with inclusive edges, so clicks on the bar never
            // toggle a row.
            if (filtered.size() > visibleRows() && click.x() >= trackX && click.x() <= trackX + SCROLLBAR
                && click.y() >= listTop && click.y() <= listBottom) {
                draggingScrollbar = true;
                updateScrollFromMouseY(click.y());
                return true;
            }
            // tuning scrollbar (right column)
            int tTrackX = tuningScrollbarX();
            if (tuningMaxScroll() > 0 && click.x() >= tTrackX && click.x() <= tTrackX + SCROLLBAR
                && click.y() >= rightTop && click.y() <= rightBottom) {
                draggingTuningScrollbar = true;
                updateTuningScrollFromMouseY(click.y());
                return true;
            }
            // Row clicks exclude the scrollbar strip and use exclusive right and bottom edges.
            if (click.x() >= listLeft && click.x() < listLeft + listWidth - SCROLLBAR
                && click.y() >= listTop && click.y() < listBottom) {
                // E.g. a click at y 140 with listTop 96 and scroll 3 gives 44/22 + 3 = row 5.
                int row = ((int) click.y() - listTop) / 22 + blockScroll;
                if (row >= 0 && row < filtered.size()) {
                    Identifier id = BuiltInRegistries.BLOCK.getKey(filtered.get(row));
                    if (id != null) {
                        String idStr = id.toString();
                        boolean enabled = Config.isBlockAllowedId(idStr);
                        // Writes the flipped state for the block id to Config.
                        Config.setBlockAllowed(idStr, !enabled);
                        // The preset label is re-read from Config.blockPreset after the toggle.
                        if (presetBtn != null) {
                            presetBtn.setMessage(presetLabel());
                        }
                    }
                    // Consumes the click even if the block has no id, so nothing under the list
                    // reacts to it.
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    /**
     * While a drag flag set by mouseClicked is on, movement drives that scrollbar instead of the
     * widgets.
     */
    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (draggingScrollbar) {
            updateScrollFromMouseY(click.y());
            return true;
        }
        if (draggingTuningScrollbar) {
            updateTuningScrollFromMouseY(click.y());
            return true;
        }
        return super.mouseDragged(click, dx, dy);
    }

    /**
     * Any release ends both drags, whichever button started them.
     */
    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        draggingScrollbar = false;
        draggingTuningScrollbar = false;
        return super.mouseReleased(click);
    }

    /**
     * Maps the pointer to blockScroll so the thumb's center follows the mouse; e.g. track 104,
     * thumb 41, mouse y 150 give (150-96-20.5)/63 ≈ 0.53, times maxScroll 6 rounds to 3.
     */
    private void updateScrollFromMouseY(double mouseY) {
        int trackH = listBottom - listTop;
        int thumbH = Math.max(18, trackH * visibleRows() / Math.max(1, filtered.size()));
        // A thumb filling the whole track would make the divisor zero.
        if (trackH == thumbH) {
            return;
        }
        // thumb-center model: the thumb center maps linearly across the track
        double ratio = (mouseY - listTop - thumbH / 2.0) / (trackH - thumbH);
        blockScroll = (int) Math.round(Math.clamp(ratio, 0.0, 1.0) * maxScroll());
    }

    /**
     * Same thumb-center mapping in pixels for the tuning column, followed by moving the widgets.
     */
    private void updateTuningScrollFromMouseY(double mouseY) {
        int top = rightTop;
        int trackH = Math.max(0, rightBottom - top);
        int content = tuningContentHeight();
        int visible = tuningVisibleHeight();
        int thumbH = Math.max(18, trackH * visible / Math.max(1, content));
        // Guards the division when the thumb fills the track.
        if (trackH == thumbH) {
            return;
        }
        double ratio = (mouseY - top - thumbH / 2.0) / (trackH - thumbH);
        // The ratio is clamped so dragging past either end stops at 0 or tuningMaxScroll.
        tuningScroll = (int) Math.round(Math.clamp(ratio, 0.0, 1.0) * tuningMaxScroll());
        applyTuningScroll();
    }

    /**
     * The wheel scrolls the list by one row or the tuning column by 20 pixels per notch, whichever
     * is under the pointer; only the sign of scrollY is used.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= listLeft && mouseX < listLeft + listWidth && mouseY >= listTop && mouseY < listBottom) {
            // Scrolling up (positive scrollY) lowers the index, showing earlier rows, and the
            // result stays within 0..maxScroll.
            blockScroll = Math.clamp(blockScroll - (int) Math.signum(scrollY), 0, maxScroll());
            return true;
        }
        // tuning column: wheel scrolls when content overflows (over the panel or its scrollbar)
        if (tuningMaxScroll() > 0) {
            int tTrackX = tuningScrollbarX();
            boolean overPanel = mouseX >= rightLeft && mouseX < rightLeft + rightWidth
                && mouseY >= rightTop && mouseY <= rightBottom;
            boolean overScrollbar = mouseX >= tTrackX && mouseX < tTrackX + SCROLLBAR
                && mouseY >= rightTop && mouseY <= rightBottom;
            if (overPanel || overScrollbar) {
                // Each notch moves 20 pixels, clamped to the range, and the widgets must be
                // repositioned right after.
                tuningScroll = Math.clamp(tuningScroll - (int) Math.signum(scrollY) * 20, 0, tuningMaxScroll());
                applyTuningScroll();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Config.onVeinMenuClose runs before Config.save.
     */
    @Override
    public void onClose() {
        // Runs on every close path, since Done also calls onClose.
        Config.onVeinMenuClose();
        Config.save();
        // Back to the parent screen, if there is one
        if (parent != null) {
            minecraft.gui.setScreen(parent);
        } else {
            minecraft.gui.setScreen(null);
        }
    }

    /**
     * Returning false means the game does not pause while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
