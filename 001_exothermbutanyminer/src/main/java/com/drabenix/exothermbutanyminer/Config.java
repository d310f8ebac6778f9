package com.drabenix.exothermbutanyminer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * persisted settings, loaded from a single json file:
 * {@code config/exotherm/exothermbutanyminer.json}. orthogonal fields:
 * <ul>
 *   <li>{@link #chainBreakingEnabled}: master gate.</li>
 *   <li>{@link #leafDecayEnabled}, {@link #autoReplantEnabled}: independent extras.</li>
 *   <li>{@link #triggerMode}: when to activate (0/1/2 = disabled / sneak / not-sneak).</li>
 *   <li>{@link #chainMaxBlocks}: max chain length.</li>
 *   <li>{@link #durabilityReserve}: stop chain break early so the tool does
 *       not snap at zero.</li>
 *   <li>{@link #allowedBlocks}: which block ids a chain may clear when
 *       {@link #blockPreset} is manual.</li>
 * </ul>
 */
public final class Config {

    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by modmaker CC-BY-ND-4.0";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "exothermbutanyminer.json";

    /** Minimum chain length. */
    public static final int MIN_CHAIN_BLOCKS = 256;

    /** Maximum chain length. */
    public static final int MAX_CHAIN_BLOCKS = 8120;

    /** Minimum chunk depth in layers. */
    public static final int MIN_CHUNK_DEPTH = 1;

    /** Maximum chunk depth in layers. */
    public static final int MAX_CHUNK_DEPTH = 31;

    /** Minimum durability reserve. */
    public static final int MIN_DURABILITY_RESERVE = 0;

    /** Maximum durability reserve (stop this many uses before tool breaks). */
    public static final int MAX_DURABILITY_RESERVE = 10;

    // config state

    /** Master gate: chain breaking on/off. Always forced on. */
    @Deprecated public static boolean chainBreakingEnabled = true;

    /** Leaf decay toggle. */
    public static boolean leafDecayEnabled = true;

    /** Auto replant toggle. */
    public static boolean autoReplantEnabled = true;

    /** Pickup boost toggle. */
    public static boolean pickupBoostEnabled = true;

    /** Trigger mode: 0 = disabled, 1 = sneak, 2 = not-sneak. */
    public static int triggerMode = 2;

    /** @deprecated derived from {@link #triggerMode} (kept for the legacy
     *          config field). */
    @Deprecated public static boolean invertTrigger = false;

    /** Hardness scaling of the durability cost; off by default. */
    public static boolean hardnessScalingEnabled = false;

    /** Maximum blocks chained before stopping. */
    public static int chainMaxBlocks = 256;

    /** Chunk-mode block cap, set separately from the vein cap. */
    public static int chunkMaxBlocks = 256;

    /** Chunk-mode depth in layers (MIN_CHUNK_DEPTH..MAX_CHUNK_DEPTH). */
    public static int chunkDepth = 1;

    /** Durability reserve: stop the chain this many uses before the tool breaks. */
    public static int durabilityReserve = 2;

    /** Allowed block ids, used by the manual preset. */
    public static Set<String> allowedBlocks = new HashSet<>();

    /** Preview highlight of the chain; default off. */
    public static boolean previewHighlightEnabled = false;

    /**
     * Block filter preset for vein mode: <b>0</b> = all blocks, <b>1</b> =
     * manual ({@link #allowedBlocks}), <b>2</b> = ores and logs. Non-manual
     * presets keep {@link #allowedBlocks} empty.
     */
    public static final int BLOCK_PRESET_ALL = 0;
    public static final int BLOCK_PRESET_MANUAL = 1;
    public static final int BLOCK_PRESET_ORE_LOGS = 2;
    public static int blockPreset = 2;

    /**
     * Menu persistence: which menu was last open: "vein", "tunnel" or
     * "chunk". Default "vein".
     */
    public static String lastMenu = "vein";

    private Config() {}

    /** Whether vein mode fires for the given sneak state. */
    public static boolean shouldChain(boolean sneaking) {
        // Only the mode whose menu was last opened or closed can fire, so at most one of
        // shouldChain, shouldTunnel and shouldChunk is true for a given sneak state. A triggerMode
        // outside 0..2 falls through to false.
        if (!"vein".equals(lastMenu)) {
            return false;
        }
        if (triggerMode == 0) {
            return false;
        }
        if (triggerMode == 1) {
            return sneaking;
        }
        if (triggerMode == 2) {
            return !sneaking;
        }
        return false;
    }

    /** Whether tunnel mode fires for the given sneak state. */
    public static boolean shouldTunnel(boolean sneaking) {
        if (!"tunnel".equals(lastMenu)) {
            return false;
        }
        if (triggerMode == 0) {
            return false;
        }
        if (triggerMode == 1) {
            return sneaking;
        }
        if (triggerMode == 2) {
            return !sneaking;
        }
        return false;
    }

    /** Whether chunk mode fires for the given sneak state. */
    public static boolean shouldChunk(boolean sneaking) {
        if (!"chunk".equals(lastMenu)) {
            return false;
        }
        if (triggerMode == 0) {
            return false;
        }
        if (triggerMode == 1) {
            return sneaking;
        }
        if (triggerMode == 2) {
            return !sneaking;
        }
        return false;
    }

    /** Cycles vein -> tunnel -> chunk -> vein. */
    public static void toggleMode() {
        if ("vein".equals(lastMenu)) {
            lastMenu = "tunnel";
        } else if ("tunnel".equals(lastMenu)) {
            lastMenu = "chunk";
        } else {
            lastMenu = "vein";
        }
    }

    public static void setTriggerMode(int mode) {
        // Math.clamp keeps out-of-range input in range, e.g. 5 becomes 2 and -1 becomes 0.
        // invertTrigger is kept equal to (mode == 2) so the legacy field never disagrees with
        // triggerMode.
        mode = Math.clamp(mode, 0, 2);
        triggerMode = mode;
        invertTrigger = mode == 2;
    }

    public static void onVeinMenuClose() {
        lastMenu = "vein";
    }

    public static void onTunnelMenuClose() {
        lastMenu = "tunnel";
    }

    public static void onChunkMenuClose() {
        lastMenu = "chunk";
    }

    /** Block filter check; tunnel and chunk modes allow every block. */
    public static boolean isBlockAllowed(BlockState state) {
        // Tunnel and chunk modes skip the preset entirely. Any other lastMenu value is filtered
        // like vein mode.
        if (!"tunnel".equals(lastMenu) && !"chunk".equals(lastMenu)) {
            if (blockPreset == BLOCK_PRESET_ALL) {
                return true;
            }
            if (blockPreset == BLOCK_PRESET_ORE_LOGS) {
                return isOreLogsLive(state);
            }
            // The manual preset with a null or empty list allows nothing, which differs from
            // BLOCK_PRESET_ALL.
            if (allowedBlocks != null && !allowedBlocks.isEmpty()) {
                Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                return id != null && allowedBlocks.contains(id.toString());
            }
            return false;
        }
        return true;
    }

    /**
     * Unlike isBlockAllowed, this ignores lastMenu and always applies the preset.
     */
    public static boolean isBlockAllowedId(String id) {
        if (blockPreset == BLOCK_PRESET_ALL) {
            return true;
        }
        if (blockPreset == BLOCK_PRESET_ORE_LOGS) {
            return isOreLogsLiveId(id);
        }
        if (allowedBlocks != null && !allowedBlocks.isEmpty()) {
            return allowedBlocks.contains(id);
        }
        return false;
    }

    /** Ore+logs preset match: logs, nether ores, common ores and ore families. */
    static boolean isOreLogsLive(BlockState state) {
        // Each tag lookup is guarded on its own, so one failing lookup does not stop the remaining
        // checks.
        try {
            if (state.is(BlockTags.LOGS)) {
                return true;
            }
        } catch (Throwable e) {
            // tag lookup failed; try the other checks
        }
        // The four nether blocks match without any tag lookup. Every other block must hit
        // COMMON_ORES or one of ORE_FAMILIES.
        Block block = state.getBlock();
        if (block != Blocks.NETHER_QUARTZ_ORE && block != Blocks.ANCIENT_DEBRIS && block != Blocks.GILDED_BLACKSTONE
                && block != Blocks.NETHER_GOLD_ORE) {
            try {
                if (state.is(ChainBreaker.COMMON_ORES)) {
                    return true;
                }
            } catch (Throwable e) {
                // tag lookup failed; try the ore families
            }
            for (TagKey<Block> tag : ChainBreaker.ORE_FAMILIES) {
                try {
                    if (state.is(tag)) {
                        return true;
                    }
                } catch (Throwable e) {
                    // skip this tag
                }
            }
            return false;
        }
        return true;
    }

    private static boolean isOreLogsLiveId(String id) {
        try {
            // A malformed id makes Identifier.parse throw, and the catch turns that into false.
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
            return isOreLogsLive(block.defaultBlockState());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Ids of every registered block the ore+logs preset matches. */
    static Set<String> oreLogsMaterializedSet() {
        // Walks the whole block registry, so the cost grows with the number of registered blocks.
        // The result is the ore+logs preset written out as ids, so switching to manual keeps the
        // same effective selection.
        Set<String> out = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state;
            try {
                state = block.defaultBlockState();
            } catch (Throwable ignored) {
                continue;
            }
            if (!isOreLogsLive(state)) {
                continue;
            }
            Identifier key = BuiltInRegistries.BLOCK.getKey(block);
            if (key != null) {
                out.add(key.toString());
            }
        }
        return out;
    }

    /**
     * Switches the preset. Going to manual seeds the list from the previous
     * preset; the other presets clear it.
     */
    public static void setBlockPreset(int preset) {
        // Same preset again: non-manual presets re-empty the list to keep the rule that only
        // manual holds ids, and manual keeps its list untouched.
        preset = Math.clamp(preset, BLOCK_PRESET_ALL, BLOCK_PRESET_ORE_LOGS);
        if (preset == blockPreset) {
            if (preset != BLOCK_PRESET_MANUAL) {
                allowedBlocks = new HashSet<>();
            }
            return;
        }
        if (preset == BLOCK_PRESET_ALL) {
            blockPreset = BLOCK_PRESET_ALL;
            allowedBlocks = new HashSet<>();
        } else if (preset == BLOCK_PRESET_ORE_LOGS) {
            blockPreset = BLOCK_PRESET_ORE_LOGS;
            allowedBlocks = new HashSet<>();
        } else {
            // Seeds from the preset being left. From all-blocks it uses defaultAllowedBlocks(),
            // not every registered block.
            if (blockPreset == BLOCK_PRESET_ALL) {
                allowedBlocks = defaultAllowedBlocks();
            } else if (blockPreset == BLOCK_PRESET_ORE_LOGS) {
                allowedBlocks = oreLogsMaterializedSet();
            } else if (allowedBlocks == null) {
                allowedBlocks = new HashSet<>();
            } else {
                // Copies into a new set, so later edits never touch a set shared with another
                // holder.
                allowedBlocks = new HashSet<>(allowedBlocks);
            }
            blockPreset = BLOCK_PRESET_MANUAL;
        }
    }

    /** Adds or removes one id, switching to the manual preset first if needed. */
    public static void setBlockAllowed(String id, boolean allowed) {
        if (allowedBlocks == null) {
            allowedBlocks = new HashSet<>();
        }
        // Leaving a non-manual preset first materializes its selection, so adding or removing one
        // id edits the current effective set instead of starting from empty.
        if (blockPreset != BLOCK_PRESET_MANUAL) {
            if (blockPreset == BLOCK_PRESET_ALL) {
                allowedBlocks = defaultAllowedBlocks();
            } else {
                allowedBlocks = oreLogsMaterializedSet();
            }
            blockPreset = BLOCK_PRESET_MANUAL;
        }
        if (allowed) {
            allowedBlocks.add(id);
        } else {
            allowedBlocks.remove(id);
        }
    }

    /** Ids the manual list starts with when leaving the all-blocks preset. */
    static Set<String> defaultAllowedBlocks() {
        // A block is added if any one of the checks below matches. The explicit lists cover plants
        // and nether blocks; the else branch covers tool tags, the c:ores tag, wool and
        // SOFT_VEINABLES.
        Set<String> out = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            boolean add = false;
            if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                add = true;
            } else if (block == Blocks.SUGAR_CANE || block == Blocks.COBWEB
                    || block == Blocks.KELP || block == Blocks.KELP_PLANT
                    || block == Blocks.BAMBOO || block == Blocks.BAMBOO_SAPLING
                    || block == Blocks.CACTUS) {
                add = true;
            } else if (block == Blocks.WHEAT || block == Blocks.CARROTS || block == Blocks.POTATOES
                    || block == Blocks.BEETROOTS || block == Blocks.TORCHFLOWER_CROP
                    || block == Blocks.PITCHER_CROP || block == Blocks.MELON_STEM
                    || block == Blocks.PUMPKIN_STEM || block == Blocks.ATTACHED_MELON_STEM
                    || block == Blocks.ATTACHED_PUMPKIN_STEM) {
                add = true;
            } else if (block == Blocks.SWEET_BERRY_BUSH || block == Blocks.COCOA || block == Blocks.NETHER_WART
                    || block == Blocks.CHORUS_PLANT || block == Blocks.CHORUS_FLOWER
                    || block == Blocks.WEEPING_VINES || block == Blocks.WEEPING_VINES_PLANT
                    || block == Blocks.TWISTING_VINES || block == Blocks.TWISTING_VINES_PLANT
                    || block == Blocks.CAVE_VINES || block == Blocks.CAVE_VINES_PLANT) {
                add = true;
            } else if (block == Blocks.NETHER_QUARTZ_ORE || block == Blocks.ANCIENT_DEBRIS
                    || block == Blocks.GILDED_BLACKSTONE || block == Blocks.NETHER_GOLD_ORE) {
                add = true;
            } else {
                if (state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_AXE)
                        || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                        || state.is(BlockTags.MINEABLE_WITH_HOE)) {
                    add = true;
                }
                if (state.is(TagKey.create(Registries.BLOCK,
                        Identifier.fromNamespaceAndPath("c", "ores")))) {
                    add = true;
                }
                if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) {
                    add = true;
                }
                if (ChainBreaker.SOFT_VEINABLES.contains(block)) {
                    add = true;
                }
            }
            if (add) {
                Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                if (id != null) {
                    out.add(id.toString());
                }
            }
        }
        return out;
    }

    // file i/o

    private static final class Data {

        // always true; kept for old config compat.
        boolean chainBreaking = true;

        // legacy boolean trigger field; only read when triggerMode is null.
        Boolean invertTrigger;

        /**
         * Left null when the file has no triggerMode, so apply() falls back to invertTrigger and
         * then to 2.
         */
        Integer triggerMode;

        boolean leafDecay = true;
        boolean autoReplant = true;
        boolean pickupBoost = true;
        float chainSizeScale = 0;
        float chunkSizeScale = 0;

        int chainMaxBlocks = 256;
        // Chunk-mode block cap, separate from the vein cap.
        int chunkMaxBlocks = 256;
        // Chunk-mode depth in layers.
        int chunkDepth = 1;
        int durabilityReserve = 2;

        Set<String> allowedBlocks = new HashSet<>();

        // null = absent (legacy config), resolved in apply(); else 0/1/2.
        Integer blockPreset;

        boolean previewHighlight = false;

        Boolean hardnessScaling = false;
        // legacy int, read only: non-zero turns hardness scaling on.
        Integer hardnessMode;

        String lastMenu = "vein";
    }

    /** Re-loads the config from disk. */
    public static void load() {
        // Migration runs first so a file at the old location is found at the new path below.
        migrateIfNeeded();
        Path path = configPath();
        Data data;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Data parsed = GSON.fromJson(reader, Data.class);
                // An empty file makes fromJson return null, so defaults are used.
                data = parsed != null ? parsed : new Data();
            } catch (IOException | JsonSyntaxException e) {
                // An unreadable file is not rewritten here; it stays on disk until the next
                // save().
                Anyminer.LOGGER.warn("[EXOTHERM-BUT-ANYMINER] could not read config/{}, using defaults", FILE_NAME, e);
                data = new Data();
            }
        } else {
            // No file yet: write the defaults with the ore+logs preset.
            data = new Data();
            // Set explicitly so apply() does not resolve a null preset with an empty list to
            // all-blocks.
            data.blockPreset = BLOCK_PRESET_ORE_LOGS;
            // The private overload writes even while syncedFromServer is set.
            save(data);
        }
        apply(data);
        Anyminer.LOGGER.info("[EXOTHERM-BUT-ANYMINER] config loaded, chainBreaking={}, max={}", chainBreakingEnabled, chainMaxBlocks);
        if (VeinTrace.ENABLED) {
            VeinTrace.log("config reserve=" + durabilityReserve + " max="
                + chainMaxBlocks + " chunkMax=" + chunkMaxBlocks
                + " chunkDepth=" + chunkDepth + " trigger=" + triggerMode + " hardness="
                + hardnessScalingEnabled + " menu=" + lastMenu + " leafDecay="
                + leafDecayEnabled + " replant=" + autoReplantEnabled + " preset="
                + blockPreset + " allowed=" + allowedBlocks.size());
        }
    }

    /** Copies parsed data into the live fields, clamping values and migrating legacy ones. */
    private static void apply(Data data) {
        // chain breaking is always on.
        chainBreakingEnabled = true;
        leafDecayEnabled = data.leafDecay;
        autoReplantEnabled = data.autoReplant;
        pickupBoostEnabled = data.pickupBoost;
        if (data.triggerMode != null) {
            triggerMode = Math.clamp(data.triggerMode, 0, 2);
        } else if (data.invertTrigger != null) {
            // true maps to not-sneak (2), false to sneak (1).
            triggerMode = data.invertTrigger ? 2 : 1;  // translate old boolean
        } else {
            triggerMode = 2;  // completely absent: default not-sneak
        }
        invertTrigger = (triggerMode == 2);
        // legacy hardnessMode int takes precedence over the boolean.
        if (data.hardnessMode != null) {
            // Any non-zero legacy value, e.g. 3, turns scaling on.
            hardnessScalingEnabled = data.hardnessMode != 0;
        } else {
            hardnessScalingEnabled = data.hardnessScaling == null ? false : data.hardnessScaling;
        }
        // Out-of-range values are clamped, e.g. 100 becomes 256 and 10000 becomes 8120. The
        // default 256 is also the minimum.
        chainMaxBlocks = Math.clamp(data.chainMaxBlocks, MIN_CHAIN_BLOCKS, MAX_CHAIN_BLOCKS);
        chunkMaxBlocks = Math.clamp(data.chunkMaxBlocks, MIN_CHAIN_BLOCKS, MAX_CHAIN_BLOCKS);
        chunkDepth = Math.clamp(data.chunkDepth, MIN_CHUNK_DEPTH, MAX_CHUNK_DEPTH);
        durabilityReserve = Math.clamp(data.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
        // a config without a preset that still holds the old built-in default
        // list (under 60 entries, contains oak_log, lacks stone and netherrack)
        // is wiped and later mapped to the ore+logs preset.
        boolean wipedOldDefault = false;
        // A JSON null for allowedBlocks lands here; an absent key keeps the Data initializer.
        if (data.allowedBlocks == null) {
            allowedBlocks = new HashSet<>();
        } else {
            // Copied so the live set is independent of the parsed Data.
            allowedBlocks = new HashSet<>(data.allowedBlocks);
            if (data.blockPreset == null
                    && !allowedBlocks.isEmpty() && allowedBlocks.size() < 60
                    && allowedBlocks.contains("minecraft:oak_log")
                    && !allowedBlocks.contains("minecraft:stone")
                    && !allowedBlocks.contains("minecraft:netherrack")) {
                allowedBlocks = new HashSet<>();
                wipedOldDefault = true;
            }
        }
        // preset resolution:
        //   explicit preset -> take it; non-manual presets clear the list.
        //   absent + wiped old default -> ore+logs.
        //   absent + empty list -> all blocks.
        //   absent + non-empty list -> manual, keeping the list.
        if (data.blockPreset != null) {
            // Clamped, e.g. 7 becomes 2 (ore+logs), which then empties the list.
            blockPreset = Math.clamp(data.blockPreset, BLOCK_PRESET_ALL, BLOCK_PRESET_ORE_LOGS);
            if (blockPreset != BLOCK_PRESET_MANUAL) {
                allowedBlocks = new HashSet<>();
            }
        } else if (wipedOldDefault) {
            blockPreset = BLOCK_PRESET_ORE_LOGS;
        } else if (allowedBlocks.isEmpty()) {
            blockPreset = BLOCK_PRESET_ALL;
        } else {
            blockPreset = BLOCK_PRESET_MANUAL;
        }
        previewHighlightEnabled = data.previewHighlight;
        // unknown menu names fall back to "vein".
        lastMenu = (data.lastMenu != null
            && (data.lastMenu.equals("tunnel") || data.lastMenu.equals("vein") || data.lastMenu.equals("chunk")))
            ? data.lastMenu : "vein";
    }

    /**
     * Resets the vein menu's settings to their defaults, including the block
     * filter (ore+logs preset, empty list).
     */
    public static void resetVeinDefaults() {
        // A fresh Data supplies the defaults. This changes memory only, does not save, and leaves
        // chunk settings and lastMenu alone.
        Data d = new Data();
        chainBreakingEnabled = true;
        leafDecayEnabled = d.leafDecay;
        autoReplantEnabled = d.autoReplant;
        pickupBoostEnabled = d.pickupBoost;
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        // defaults = OFF.
        hardnessScalingEnabled = false;
        if (d.hardnessMode != null) {
            hardnessScalingEnabled = d.hardnessMode != 0;
        } else if (d.hardnessScaling != null) {
            hardnessScalingEnabled = d.hardnessScaling;
        }
        previewHighlightEnabled = d.previewHighlight;
        chainMaxBlocks = Math.clamp(d.chainMaxBlocks, MIN_CHAIN_BLOCKS, MAX_CHAIN_BLOCKS);
        durabilityReserve = Math.clamp(d.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
        // Set directly rather than through setBlockPreset, so nothing is materialized and the list
        // ends up empty.
        blockPreset = BLOCK_PRESET_ORE_LOGS;
        allowedBlocks = new HashSet<>();
    }

    /**
     * triggerMode, hardness scaling, preview and reserve are global fields, so this reset also
     * changes them for vein and chunk mode.
     */
    public static void resetTunnelDefaults() {
        Data d = new Data();
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        // defaults = OFF.
        hardnessScalingEnabled = false;
        previewHighlightEnabled = d.previewHighlight;
        durabilityReserve = Math.clamp(d.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
    }

    public static void resetChunkDefaults() {
        Data d = new Data();
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        // defaults = OFF.
        hardnessScalingEnabled = false;
        previewHighlightEnabled = d.previewHighlight;
        durabilityReserve = Math.clamp(d.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
        chunkMaxBlocks = Math.clamp(d.chunkMaxBlocks, MIN_CHAIN_BLOCKS, MAX_CHAIN_BLOCKS);
        chunkDepth = Math.clamp(d.chunkDepth, MIN_CHUNK_DEPTH, MAX_CHUNK_DEPTH);
    }

    /** Writes the current state to disk; no-op while a server-sent config is applied. */
    public static void save() {
        // Keeps a server-sent config from being written to the local file.
        if (syncedFromServer) {
            return;
        }
        Data data = new Data();
        data.chainBreaking = true;
        // mirror the live triggerMode into the legacy invertTrigger field.
        data.triggerMode = Math.clamp(triggerMode, 0, 2);
        data.invertTrigger = (triggerMode == 2);
        data.leafDecay = leafDecayEnabled;
        data.autoReplant = autoReplantEnabled;
        data.pickupBoost = pickupBoostEnabled;
        data.chainMaxBlocks = chainMaxBlocks;
        data.chunkMaxBlocks = chunkMaxBlocks;
        data.chunkDepth = chunkDepth;
        data.durabilityReserve = durabilityReserve;
        // A copy, so later edits to the live set do not change what is serialized.
        data.allowedBlocks = new HashSet<>(allowedBlocks);
        data.blockPreset = blockPreset;
        data.previewHighlight = previewHighlightEnabled;
        data.hardnessScaling = hardnessScalingEnabled;
        data.lastMenu = lastMenu != null ? lastMenu : "vein";
        save(data);
    }

    private static void save(Data data) {
        Path path = configPath();
        try {
            // Creates config/exotherm on first write. Opening the writer then replaces the whole
            // file.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            Anyminer.LOGGER.warn("[EXOTHERM-BUT-ANYMINER] could not write config/{}", FILE_NAME, e);
        }
    }

    /** {@link #init} wiring. */
    private static Path configDir;

    /**
     * Set once a server-sent config has been applied; while set, {@link #save}
     * is a no-op so the server's settings never overwrite the local file.
     * Cleared by {@link #clearSync}.
     */
    public static volatile boolean syncedFromServer = false;

    /**
     * Sets the config directory.
     *
     * @param dir the game's config directory
     */
    public static void init(Path dir) {
        // configDir stays null until this runs, so configPath() and everything that loads or saves
        // depend on init being called first.
        configDir = dir;
    }

    /** Where the config file lives: a dedicated folder under {@code config/}. */
    private static Path configPath() {
        return configDir.resolve("exotherm").resolve(FILE_NAME);
    }

    /** Old path (loose under config/), for one-time migration. */
    private static Path oldPath() {
        return configDir.resolve(FILE_NAME);
    }

    /**
     * Moves the config up from the loose {@code config/} root into
     * {@code config/exotherm/FILE_NAME} on first run after the move. Also
     * renames the previous {@code exothermbutveinminer.json}. No-op once the
     * new file exists.
     */
    private static void migrateIfNeeded() {
        Path oldPath = oldPath();
        Path newPath = configPath();
        // Runs only when the new file does not exist yet. Files.move without REPLACE_EXISTING
        // would fail if the target existed.
        if (Files.exists(oldPath) && !Files.exists(newPath)) {
            try {
                Files.createDirectories(newPath.getParent());
                Files.move(oldPath, newPath);
            } catch (IOException e) {
                // best-effort, fall through to a fresh file in the new spot.
            }
        }
        // previous name (old mod name): rename it so the user's existing config carries over.
        Path veinPath = configDir.resolve("exotherm").resolve("exothermbutveinminer.json");
        // Checked after the first move, so the old-name file is used only when no loose file was
        // moved in.
        if (!Files.exists(newPath) && Files.exists(veinPath)) {
            try {
                Files.move(veinPath, newPath);
            } catch (IOException e) {
                // best-effort: file stays put, defaults apply.
            }
        }
    }

    /** Serializes the live settings as JSON for sending to clients. */
    public static String toSyncJson() {
        // Builds the same fields as save(); the two must be kept in step or clients receive a
        // different config than the file holds.
        Data data = new Data();
        data.chainBreaking = true;
        data.triggerMode = Math.clamp(triggerMode, 0, 2);
        data.invertTrigger = (triggerMode == 2);
        data.leafDecay = leafDecayEnabled;
        data.autoReplant = autoReplantEnabled;
        data.pickupBoost = pickupBoostEnabled;
        data.chainMaxBlocks = chainMaxBlocks;
        data.chunkMaxBlocks = chunkMaxBlocks;
        data.chunkDepth = chunkDepth;
        data.durabilityReserve = durabilityReserve;
        data.allowedBlocks = new HashSet<>(allowedBlocks);
        data.blockPreset = blockPreset;
        data.previewHighlight = previewHighlightEnabled;
        data.hardnessScaling = hardnessScalingEnabled;
        data.lastMenu = lastMenu != null ? lastMenu : "vein";
        return GSON.toJson(data);
    }

    /**
     * Applies a server-sent config into memory only and marks the session as
     * synced, so {@link #save} no longer writes the local file.
     */
    public static void applySyncJson(String json) {
        Data data;
        try {
            // A null or empty string makes fromJson return null, which is handled below.
            data = GSON.fromJson(json, Data.class);
        } catch (JsonSyntaxException e) {
            return;  // malformed payload: keep the current config.
        }
        if (data == null) {
            return;
        }
        // apply() replaces the in-memory fields only. The local file is left untouched.
        apply(data);
        // volatile, so a save() on another thread sees the flag once it is set.
        syncedFromServer = true;  // save() is a no-op from here on.
    }

    /** Clears the synced flag so {@link #save} writes to disk again. */
    public static void clearSync() {
        syncedFromServer = false;
    }
}
