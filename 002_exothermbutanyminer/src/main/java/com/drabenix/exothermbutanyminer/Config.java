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

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads/writes {@code config/exotherm/exothermbutanyminer.json} and exposes the toggles/settings read by the chain
 * breaker and the other break modes.
 */
public final class Config {

    /**
     * Pretty printing keeps the saved file readable and hand-editable; the same instance also
     * builds the sync payload.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "exothermbutanyminer.json";

    // Range bounds for the user-tunable chain settings.
    public static final float MIN_CHAIN_SCALE = 0.5f;
    public static final float MAX_CHAIN_SCALE = 2.0f;
    public static final int MIN_DURABILITY_RESERVE = 0;
    public static final int MAX_DURABILITY_RESERVE = 10;
    // Tunnel/chunk depth bounds.
    public static final int MIN_CHUNK_DEPTH = 1;
    public static final int MAX_CHUNK_DEPTH = 16;

    /** Master switch for the breaker as a whole. */
    @Deprecated // legacy key; the master switch is always forced on. Kept as a compat field.
    public static boolean chainBreakingEnabled = true;
    /** Orphaned-leaf decay after a vein chain. Default on. */
    public static boolean leafDecayEnabled = true;
    /** Automatic replant of a broken crop. Default on. */
    public static boolean autoReplantEnabled = true;
    /** Pickup boost for dropped items. Default on. */
    public static boolean pickupBoostEnabled = true;
    /** Trigger mode: 0=Off (never fires), 1=Sneak (fire while crouching), 2=No sneak (fire without crouching).
     *  Persisted; migrated from the legacy boolean below. */
    public static int triggerMode = 2;
    /** LEGACY boolean trigger, kept so an older config's {@code invertTrigger} can be migrated into
     *  {@link #triggerMode}. Still written as a mirror of {@code triggerMode == 2}. */
    @Deprecated public static boolean invertTrigger = false;
    /** Hardmode (off when false). Persisted. */
    public static boolean hardnessScalingEnabled = false;
    /** User scale on the vein chain cap. */
    public static float chainSizeScale = 1.0f;
    /** User scale on the chunk-fill cap in Chunk Digging Mode. */
    public static float chunkSizeScale = 1.0f;
    /** Chunk-fill length in blocks. Default/max is one chunk's width (16). */
    public static int chunkDepth = 16;
    /** Safety reserve (durability points held back). */
    public static int durabilityReserve = 2;
    /** User block list, used by the Manual preset. */
    public static Set<String> allowedBlocks = new HashSet<>();
    /** Show highlight outlines of the blocks that will be broken. Default off. Persisted. */
    public static boolean previewHighlightEnabled = false;
    /** Block-list preset: 0=All (no list), 1=Manual (the user list {@link #allowedBlocks}), 2=Ore &amp; Logs
     *  (live ore/log rules, see {@link #isOreLogsLive}). Persisted; migrated from the legacy list shape in
     *  {@link #load}. */
    public static final int BLOCK_PRESET_ALL = 0;
    public static final int BLOCK_PRESET_MANUAL = 1;
    public static final int BLOCK_PRESET_ORE_LOGS = 2;
    public static int blockPreset = BLOCK_PRESET_ORE_LOGS;
    /** Last-used mode/menu: "vein", "tunnel" or "chunk". */
    public static String lastMenu = "vein";
    /** True once the client has accepted a config snapshot from the server. While true, {@link #save()} never
     *  writes to disk. */
    public static volatile boolean syncedFromServer = false;

    private Config() {}

    /** Whether a vein-break special should fire right now, given the sneak state, the remembered menu, and the trigger mode. */
    public static boolean shouldChain(boolean sneaking) {
        // Only the mode named by lastMenu can fire, so at most one of shouldChain, shouldTunnel
        // and shouldChunk is true for a given sneak state. Any triggerMode outside 0..2 falls
        // through to false.
        if (!"vein".equals(lastMenu)) return false;
        if (triggerMode == 0) return false;          // Off
        if (triggerMode == 1) return sneaking;       // Sneak: chain only while crouching
        if (triggerMode == 2) return !sneaking;      // No sneak: chain while NOT crouching (default)
        return false;
    }

    /** Whether a tunnel special should fire right now. Same Off/Sneak/No-sneak semantics as {@link #shouldChain}. */
    public static boolean shouldTunnel(boolean sneaking) {
        if (!"tunnel".equals(lastMenu)) return false;
        if (triggerMode == 0) return false;          // Off
        if (triggerMode == 1) return sneaking;       // Sneak: tunnel only while crouching
        if (triggerMode == 2) return !sneaking;      // No sneak: tunnel while NOT crouching (default)
        return false;
    }

    /** Whether a Chunk-Digging-Mode special should fire right now, same Off/Sneak/No-sneak semantics as {@link #shouldTunnel}. */
    public static boolean shouldChunk(boolean sneaking) {
        if (!"chunk".equals(lastMenu)) return false;
        if (triggerMode == 0) return false;          // Off
        if (triggerMode == 1) return sneaking;       // Sneak: chunk only while crouching
        if (triggerMode == 2) return !sneaking;      // No sneak: chunk while NOT crouching (default)
        return false;
    }

    /** Cycles the active mode (Vein → Tunnel → Chunk → Vein). */
    public static void toggleMode() {
        // Any unrecognised lastMenu value, including null, restarts the cycle at "vein".
        if ("vein".equals(lastMenu)) lastMenu = "tunnel";
        else if ("tunnel".equals(lastMenu)) lastMenu = "chunk";
        else lastMenu = "vein";
    }

    /** Sets the trigger mode (clamped 0..2) and keeps the legacy {@link #invertTrigger} mirror in lockstep. */
    public static void setTriggerMode(int mode) {
        // Out-of-range input is pulled to the nearest end: 5 becomes 2 and -1 becomes 0.
        mode = Math.clamp(mode, 0, 2);
        triggerMode = mode;
        // Mode 1 writes false and mode 0 also writes false, so the legacy boolean cannot tell Off
        // from Sneak.
        invertTrigger = mode == 2;
    }

    /** Remember which menu was closed last. */
    public static void onVeinMenuClose() { lastMenu = "vein"; }
    public static void onTunnelMenuClose() { lastMenu = "tunnel"; }
    public static void onChunkMenuClose() { lastMenu = "chunk"; }

    /** True if the current mode may break this block. Tunnel/chunk allow everything; vein follows the preset. */
    public static boolean isBlockAllowed(BlockState state) {
        if ("tunnel".equals(lastMenu) || "chunk".equals(lastMenu)) return true; // no list for tunnel/chunk
        if (blockPreset == BLOCK_PRESET_ALL) return true;                            // All: no list
        if (blockPreset == BLOCK_PRESET_ORE_LOGS) return isOreLogsLive(state);  // live ore/log rules
        if (allowedBlocks == null || allowedBlocks.isEmpty()) return false;   // Manual: an empty list allows nothing
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id != null && allowedBlocks.contains(id.toString());
    }

    /** True if a block id is allowed under the current preset. */
    public static boolean isBlockAllowedId(String id) {
        // This check does not look at lastMenu, unlike isBlockAllowed, so it answers for the vein
        // preset even while tunnel or chunk is active.
        if (blockPreset == BLOCK_PRESET_ALL) return true;
        if (blockPreset == BLOCK_PRESET_ORE_LOGS) return isOreLogsLiveId(id);
        if (allowedBlocks == null || allowedBlocks.isEmpty()) return false;
        return allowedBlocks.contains(id);
    }

    /** The Ore &amp; Logs live rule: is this block a log, a listed nether ore, or in the chain breaker's ore tags? */
    static boolean isOreLogsLive(BlockState state) {
        // Each check has its own guard, so a throwing tag lookup only skips that check and the
        // remaining rules are still tried.
        try { if (state.is(BlockTags.LOGS)) return true; } catch (Throwable ignored) {}
        Block block = state.getBlock();
        // Nether ores named explicitly.
        if (block == Blocks.NETHER_QUARTZ_ORE || block == Blocks.ANCIENT_DEBRIS
                || block == Blocks.GILDED_BLACKSTONE || block == Blocks.NETHER_GOLD_ORE) return true;
        try { if (state.is(ChainBreaker.COMMON_ORES)) return true; } catch (Throwable ignored) {}
        for (TagKey<Block> family : ChainBreaker.ORE_FAMILIES) {
            try { if (state.is(family)) return true; } catch (Throwable ignored) {}
        }
        return false;
    }
    /** Id variant of {@link #isOreLogsLive}. Recomputed per call — no cache. */
    private static boolean isOreLogsLiveId(String idStr) {
        try {
            // An unparsable id, an unknown block or any other failure counts as not allowed.
            Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(idStr));
            return isOreLogsLive(block.defaultBlockState());
        } catch (Throwable t) { return false; }
    }
    /** Materializes {@link #isOreLogsLive} over the block registry into an exact id list (used to seed Manual). */
    static Set<String> oreLogsMaterializedSet() {
        Set<String> out = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state;
            // A block whose default state cannot be built is left out rather than ending the scan.
            try { state = block.defaultBlockState(); } catch (Throwable ignored) { continue; }
            if (!isOreLogsLive(state)) continue;
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id != null) out.add(id.toString());
        }
        return out;
    }

    /** Sets the block-list preset, handling the transition into Manual by computing the right starting list. */
    public static void setBlockPreset(int preset) {
        preset = Math.clamp(preset, 0, 2);
        // Re-selecting the current preset only clears the list for All and Ore & Logs; a Manual
        // list is never touched here.
        if (preset == blockPreset) {
            // Already on this preset. Manual keeps its list; the other presets keep the field empty.
            if (preset != BLOCK_PRESET_MANUAL) allowedBlocks = new HashSet<>();
            return;
        }
        if (preset == BLOCK_PRESET_ALL) {
            blockPreset = BLOCK_PRESET_ALL;
            allowedBlocks = new HashSet<>(); // ignored in this preset
        } else if (preset == BLOCK_PRESET_ORE_LOGS) {
            blockPreset = BLOCK_PRESET_ORE_LOGS;
            allowedBlocks = new HashSet<>(); // ignored in this preset (live ore/log rules apply instead)
        } else { // BLOCK_PRESET_MANUAL
            // Seed Manual from the previous preset so the user starts from what they were using.
            if (blockPreset == BLOCK_PRESET_ALL) {
                allowedBlocks = defaultAllowedBlocks();
            } else if (blockPreset == BLOCK_PRESET_ORE_LOGS) {
                allowedBlocks = oreLogsMaterializedSet(); // start Manual from the full current live set
            } else if (allowedBlocks == null) {
                allowedBlocks = new HashSet<>();
            } else {
                allowedBlocks = new HashSet<>(allowedBlocks);
            }
            blockPreset = BLOCK_PRESET_MANUAL;
        }
    }

    /** Ticks or unticks a block in the list. Outside Manual, first switches to Manual, seeding the list from the
     *  previous preset (All seeds {@link #defaultAllowedBlocks}, Ore &amp; Logs seeds
     *  {@link #oreLogsMaterializedSet}), then applies the edit. */
    public static void setBlockAllowed(String id, boolean allowed) {
        // Guarded before the preset switch so the add or remove below always has a list to work
        // on.
        if (allowedBlocks == null) allowedBlocks = new HashSet<>();
        if (blockPreset != BLOCK_PRESET_MANUAL) {
            if (blockPreset == BLOCK_PRESET_ALL) {
                // All has no list; seed Manual from the default set so this per-block edit starts there.
                allowedBlocks = defaultAllowedBlocks();
            } else {
                // Ore & Logs: seed Manual from the full materialized live set, then layer this edit on top.
                allowedBlocks = oreLogsMaterializedSet();
            }
            blockPreset = BLOCK_PRESET_MANUAL;
        }
        // Apply the toggle to the real list.
        if (allowed) allowedBlocks.add(id); else allowedBlocks.remove(id);
    }

    /** Default block list, compiled from the registry: logs, leaves, listed plants/crops/vines, nether ores, blocks
     *  mineable by pickaxe/axe/shovel/hoe, {@code c:ores}, wool and carpets, and the chain breaker's soft veinables. */
    static Set<String> defaultAllowedBlocks() {
        Set<String> out = new HashSet<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            boolean allowed = false;
            // The chain below only decides the first match; the c:ores, wool and soft-veinable
            // checks after it run for every block and can only turn allowed on, so their order
            // does not matter.
            if (state.is(BlockTags.LOGS)) {
                allowed = true; // every log block
            } else if (state.is(BlockTags.LEAVES)) {
                allowed = true; // all leaf blocks
            } else if (block == Blocks.SUGAR_CANE) {
                allowed = true;
            } else if (block == Blocks.COBWEB) {
                allowed = true;
            }
            else if (block == Blocks.KELP || block == Blocks.KELP_PLANT) {
                allowed = true;
            }
            else if (block == Blocks.BAMBOO || block == Blocks.BAMBOO_SAPLING) {
                allowed = true;
            }
            else if (block == Blocks.CACTUS) {
                allowed = true;
            }
            else if (block == Blocks.WHEAT
                    || block == Blocks.CARROTS
                    || block == Blocks.POTATOES
                    || block == Blocks.BEETROOTS
                    || block == Blocks.TORCHFLOWER_CROP
                    || block == Blocks.PITCHER_CROP
                    || block == Blocks.MELON_STEM
                    || block == Blocks.PUMPKIN_STEM
                    || block == Blocks.WEEPING_VINES
                    || block == Blocks.WEEPING_VINES_PLANT
                    || block == Blocks.TWISTING_VINES
                    || block == Blocks.TWISTING_VINES_PLANT
                    || block == Blocks.CAVE_VINES
                    || block == Blocks.CAVE_VINES_PLANT
                    ) {
                allowed = true;
            }
            else if (block == Blocks.ATTACHED_MELON_STEM
                    || block == Blocks.ATTACHED_PUMPKIN_STEM
                    || block == Blocks.SWEET_BERRY_BUSH
                    || block == Blocks.COCOA
                    || block == Blocks.NETHER_WART
                    || block == Blocks.CHORUS_PLANT
                    || block == Blocks.CHORUS_FLOWER
                    ) {
                allowed = true;
            }
            else if (block == Blocks.NETHER_QUARTZ_ORE
                    || block == Blocks.ANCIENT_DEBRIS
                    || block == Blocks.GILDED_BLACKSTONE
                    || block == Blocks.NETHER_GOLD_ORE
            ) {
                allowed = true;
            } else if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)
                    || state.is(BlockTags.MINEABLE_WITH_AXE)
                    || state.is(BlockTags.MINEABLE_WITH_SHOVEL)
                    || state.is(BlockTags.MINEABLE_WITH_HOE)) {
                allowed = true; // any block minable by a classic tool
            }
            // Any modded ore in c:ores
            if (state.is(TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores")))){
                allowed = true; 
            }
            if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) {
                allowed = true; // all wool and carpets
            }
            // Soft veinable blocks, single-sourced in ChainBreaker.SOFT_VEINABLES.
            if (ChainBreaker.SOFT_VEINABLES.contains(block)) allowed = true;
            if (allowed) {
                Identifier blockId = BuiltInRegistries.BLOCK.getKey(block);
                // Blocks without a registry key are skipped, so every entry is a full namespaced
                // id string.
                if (blockId != null) out.add(blockId.toString());
            }
        }
        return out;
    }

    private static final class Data {
        boolean chainBreaking = true;
        // Legacy boolean trigger: only read on migration when no triggerMode is present.
        Boolean invertTrigger;
        // 0=Off,1=Sneak,2=Nosneak — trigger mode. Null → migrate from invertTrigger in apply().
        Integer triggerMode = 2;
        boolean leafDecay = true;
        boolean autoReplant = true;
        boolean pickupBoost = true;
        float chainSizeScale = 1.0f;
        float chunkSizeScale = 1.0f;
        int chunkDepth = 16;
        int durabilityReserve = 2;
        Set<String> allowedBlocks = new HashSet<>();
        // Null on configs predating the preset — apply() then falls back to the empty/full-list heuristic.
        Integer blockPreset;
        boolean previewHighlight = false;
        // Boolean hardmode, only read when no hardnessMode is present.
        Boolean hardnessScaling = false;
        // 0=Off, nonzero=on — hardmode mode. Null → fall back to hardnessScaling in apply().
        Integer hardnessMode;
        String lastMenu = "vein";
    }

    /** Loads the config, falling back to defaults if it doesn't exist yet. */
    public static void load() {
        // Runs first so a file left at an older location is moved into place before the existence
        // check below.
        migrateIfNeeded();
        Path path = configPath();
        Data data;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                Data parsed = GSON.fromJson(reader, Data.class);
                // An empty file parses to null and is treated like a missing one.
                data = parsed != null ? parsed : new Data();
            } catch (IOException | JsonSyntaxException e) {
                ExothermButAnyminer.LOGGER.warn("[EXOTHERM-BUT-ANYMINER] could not read config/{}, using defaults", FILE_NAME, e);
                // A read or parse failure falls back to defaults in memory only; the unreadable
                // file is not overwritten here.
                data = new Data();
            }
        } else {
            data = new Data();
            // Persist the defaults immediately so the file exists from first launch.
            data.blockPreset = BLOCK_PRESET_ORE_LOGS;
            save(data);
        }
        apply(data);
        ExothermButAnyminer.LOGGER.info("[EXOTHERM-BUT-ANYMINER] config loaded, chainBreaking={}, scale={}", chainBreakingEnabled, chainSizeScale);
        VeinTrace.log("config reserve=" + durabilityReserve + " scale=" + chainSizeScale
                + " chunkScale=" + chunkSizeScale + " chunkDepth=" + chunkDepth
                + " trigger=" + triggerMode + " hardness=" + hardnessScalingEnabled
                + " menu=" + lastMenu
                + " leafDecay=" + leafDecayEnabled + " replant=" + autoReplantEnabled
                + " preset=" + blockPreset + " allowed=" + allowedBlocks.size());
    }

    private static void apply(Data data) {
        // The stored chainBreaking value is never read; the switch is on after every load or sync.
        chainBreakingEnabled = true; // master switch is forced on
        leafDecayEnabled = data.leafDecay;
        autoReplantEnabled = data.autoReplant;
        pickupBoostEnabled = data.pickupBoost;
        // Trigger mode: prefer the modern key; legacy files only have invertTrigger (false→Sneak, true→No sneak).
        if (data.triggerMode != null) triggerMode = Math.clamp(data.triggerMode, 0, 2);
        else if (data.invertTrigger != null) triggerMode = data.invertTrigger ? 2 : 1;
        else triggerMode = 2;
        invertTrigger = triggerMode == 2; // legacy mirror stays in lockstep
        // Hardmode: prefer the hardnessMode key; otherwise read hardnessScaling (absent → off).
        if (data.hardnessMode != null) hardnessScalingEnabled = data.hardnessMode != 0;
        else hardnessScalingEnabled = data.hardnessScaling == null ? false : data.hardnessScaling;
        // Out-of-range values written by hand are pulled into range, e.g. chainSizeScale 3.0 loads
        // as 2.0 and chunkDepth 0 as 1.
        chainSizeScale = Math.clamp(data.chainSizeScale, MIN_CHAIN_SCALE, MAX_CHAIN_SCALE);
        chunkSizeScale = Math.clamp(data.chunkSizeScale, MIN_CHAIN_SCALE, MAX_CHAIN_SCALE); // same range as vein scale
        chunkDepth = Math.clamp(data.chunkDepth, MIN_CHUNK_DEPTH, MAX_CHUNK_DEPTH);
        durabilityReserve = Math.clamp(data.durabilityReserve, MIN_DURABILITY_RESERVE, MAX_DURABILITY_RESERVE);
        // Must be decided before the preset migration, since a wiped list maps to Ore & Logs
        // rather than to All.
        boolean wipedOldDefault = false;
        if (data.allowedBlocks == null) {
            allowedBlocks = new HashSet<>();
        } else {
            allowedBlocks = new HashSet<>(data.allowedBlocks);
            // Wipe an old autofilled default list (<60 entries containing oak_log but neither stone nor
            // netherrack) — only for configs predating the preset field.
            if (data.blockPreset == null && !allowedBlocks.isEmpty() && allowedBlocks.size() < 60
                    && allowedBlocks.contains("minecraft:oak_log")
                    && !allowedBlocks.contains("minecraft:stone")
                    && !allowedBlocks.contains("minecraft:netherrack")) {
                allowedBlocks = new HashSet<>();
                wipedOldDefault = true;
            }
        }
        // blockPreset migration: a recorded preset wins; otherwise wiped default → Ore & Logs,
        // empty list → All, non-empty → Manual.
        if (data.blockPreset != null) {
            // Out-of-range values are clamped into 0..2.
            blockPreset = Math.clamp(data.blockPreset, BLOCK_PRESET_ALL, BLOCK_PRESET_ORE_LOGS);
            // A non-Manual preset keeps the list field empty.
            if (blockPreset != BLOCK_PRESET_MANUAL) allowedBlocks = new HashSet<>();
        } else if (wipedOldDefault) {
            blockPreset = BLOCK_PRESET_ORE_LOGS;
        } else if (allowedBlocks.isEmpty()) {
            blockPreset = BLOCK_PRESET_ALL;
        } else {
            blockPreset = BLOCK_PRESET_MANUAL;
        }
        previewHighlightEnabled = data.previewHighlight;
        // lastMenu must be one of the known modes; anything else falls back to "vein".
        lastMenu = data.lastMenu != null
                && (data.lastMenu.equals("tunnel") || data.lastMenu.equals("vein") || data.lastMenu.equals("chunk"))
                ? data.lastMenu : "vein";
    }

    // Reset the vein menu's fields to their defaults.
    public static void resetVeinDefaults() {
        // A fresh Data supplies the field defaults so resets and first-launch values come from the
        // same source.
        Data d = new Data();
        chainBreakingEnabled = true;
        leafDecayEnabled = d.leafDecay;
        autoReplantEnabled = d.autoReplant;
        pickupBoostEnabled = d.pickupBoost;
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        // Data has no hardnessMode and hardnessScaling false by default, so this always ends with
        // hardmode off.
        hardnessScalingEnabled = false;
        if (d.hardnessMode != null) hardnessScalingEnabled = d.hardnessMode != 0;
        else if (d.hardnessScaling != null) hardnessScalingEnabled = d.hardnessScaling;
        previewHighlightEnabled = d.previewHighlight;
        chainSizeScale = Math.clamp(d.chainSizeScale, 0.5f, 2.0f);
        durabilityReserve = Math.clamp(d.durabilityReserve, 0, 10);
        // Matches the first-launch state: Ore & Logs with an empty stored list. Chunk scale and
        // depth are left to the chunk reset.
        blockPreset = BLOCK_PRESET_ORE_LOGS;
        allowedBlocks = new HashSet<>();
    }
    // Reset the tunnel menu's fields to their defaults.
    public static void resetTunnelDefaults() {
        Data d = new Data();
        // The trigger, hardmode, highlight and reserve settings are shared, so resetting one menu
        // also resets them for the other modes. None of the resets write to disk; save() must be
        // called for that.
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        hardnessScalingEnabled = false;
        previewHighlightEnabled = d.previewHighlight;
        durabilityReserve = Math.clamp(d.durabilityReserve, 0, 10);
    }
    // Reset the chunk menu's fields to their defaults.
    public static void resetChunkDefaults() {
        Data d = new Data();
        setTriggerMode(d.triggerMode != null ? d.triggerMode : 2);
        hardnessScalingEnabled = false;
        previewHighlightEnabled = d.previewHighlight;
        durabilityReserve = Math.clamp(d.durabilityReserve, 0, 10);
        chunkSizeScale = Math.clamp(d.chunkSizeScale, 0.5f, 2.0f);
        chunkDepth = Math.clamp(d.chunkDepth, 1, 16);
    }

    public static void save() {
        // Never write a server-imposed snapshot through to disk.
        if (syncedFromServer) return;
        Data data = new Data();
        // The master switch is always on.
        data.chainBreaking = true;
        data.triggerMode = Math.clamp(triggerMode, 0, 2);
        data.invertTrigger = triggerMode == 2; // legacy mirror
        data.leafDecay = leafDecayEnabled;
        data.autoReplant = autoReplantEnabled;
        data.pickupBoost = pickupBoostEnabled;
        data.chainSizeScale = chainSizeScale;
        data.chunkSizeScale = chunkSizeScale;
        data.chunkDepth = chunkDepth;
        data.durabilityReserve = durabilityReserve;
        // A copy, so the set that is written is not affected by later edits to allowedBlocks.
        data.allowedBlocks = new HashSet<>(allowedBlocks);
        data.blockPreset = blockPreset;
        data.previewHighlight = previewHighlightEnabled;
        // Only the boolean key is written; hardnessMode stays null, so the next load reads
        // hardnessScaling.
        data.hardnessScaling = hardnessScalingEnabled;
        data.lastMenu = lastMenu != null ? lastMenu : "vein";
        save(data);
    }

    private static void save(Data data) {
        Path path = configPath();
        try {
            // Creates the exotherm subfolder on first save.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            ExothermButAnyminer.LOGGER.warn("[EXOTHERM-BUT-ANYMINER] could not write config/{}", FILE_NAME, e);
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("exotherm").resolve(FILE_NAME);
    }

    /** Serializes the current settings to a JSON string for server→client sync, using the same shape as save(). */
    public static String toSyncJson() {
        // Builds the same fields as save() does; a field added to one should be added to the
        // other, or sync and disk will differ.
        Data data = new Data();
        data.chainBreaking = true;
        data.triggerMode = Math.clamp(triggerMode, 0, 2);
        data.invertTrigger = triggerMode == 2;
        data.leafDecay = leafDecayEnabled;
        data.autoReplant = autoReplantEnabled;
        data.pickupBoost = pickupBoostEnabled;
        data.chainSizeScale = chainSizeScale;
        data.chunkSizeScale = chunkSizeScale;
        data.chunkDepth = chunkDepth;
        data.durabilityReserve = durabilityReserve;
        data.allowedBlocks = new HashSet<>(allowedBlocks);
        data.blockPreset = blockPreset;
        data.previewHighlight = previewHighlightEnabled;
        data.hardnessScaling = hardnessScalingEnabled;
        data.lastMenu = lastMenu != null ? lastMenu : "vein";
        return GSON.toJson(data);
    }

    /** Applies a server-sent config JSON blob to local state and sets {@link #syncedFromServer}.
     *  Bad or empty payloads are ignored. */
    public static void applySyncJson(String json) {
        Data data;
        try {
            // Gson returns null for an empty payload, which the null check below ignores.
            data = GSON.fromJson(json, Data.class);
        } catch (JsonSyntaxException e) {
            return; // bad payload, ignore
        }
        if (data == null) return;
        // apply() runs before the flag is set, so a payload that fails to parse or is null leaves
        // both the settings and syncedFromServer unchanged.
        apply(data); // reuses load()'s migration
        syncedFromServer = true;
    }

    /** Resets the syncedFromServer flag. */
    public static void clearSync() {
        // After this, the next save() writes the in-memory values to disk again, including any
        // still left from the server snapshot.
        syncedFromServer = false;
    }

    // === one-time migration from older file locations ===

    private static Path oldPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("exothermbutanyminer.json");
    }

    private static void migrateIfNeeded() {
        Path oldPath = oldPath();
        Path newPath = configPath();
        // The move only happens when the new file is absent, so an existing file at the new
        // location is never overwritten.
        if (Files.exists(oldPath) && !Files.exists(newPath)) {
            try {
                Files.createDirectories(newPath.getParent());
                Files.move(oldPath, newPath);
            } catch (IOException ignored) {
            }
        }
        // Same one-time move for exotherm/exothermbutveinminer.json, so an existing install keeps its settings.
        Path veinPath = FabricLoader.getInstance().getConfigDir().resolve("exotherm")
                .resolve("exothermbutveinminer.json");
        // Checked after the first move, so a root-level file takes precedence when both old files
        // exist. Failed moves are ignored and load() then reads whatever is in place or uses
        // defaults.
        if (!Files.exists(newPath) && Files.exists(veinPath)) {
            try {
                Files.move(veinPath, newPath);
            } catch (IOException ignored) {
            }
        }
    }
}
