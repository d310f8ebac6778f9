/*
 * Classifies block states (logs, ores, mineable blocks, leaves, crops and climbing or clumping
 * plants) and gathers the connected positions a single break should spread to. Each collect method
 * runs a bounded flood fill from an origin with a family test, and the result never contains the
 * origin itself. The caller can then narrow the set with the tool and punch filters, order it with
 * waveOrder and trim it with limitByDurability. After the break, other helpers decay orphaned
 * leaves, replant saplings, crops and plants, and pick berries. The only shared state is immutable
 * static tables, with limits and allow-lists read from Config.
 */
package com.drabenix.exothermbutanyminer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PitcherCropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

public final class ChainBreaker {

    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by example-author CC-BY-ND-4.0";

    /**
     * Upper bound on leaf positions gathered into the component in findLeavesToDecay, so one
     * felled log inside a huge canopy cannot trigger an unbounded scan.
     */
    private static final int MAX_DECAY_LEAF_SCAN = 4096;

    /**
     * Furthest anchor distance the decay pass spreads. Leaves touching an anchor get distance 1
     * and expansion stops once a leaf reaches 6, so leaves up to six face steps from an anchor
     * survive and anything farther decays.
     */
    private static final int LEAF_DECAY_RADIUS = 6;

    /**
     * Common-namespace "c:ores" tag, so isOre accepts any block that other content registers
     * there, besides the vanilla families below.
     */
    static final TagKey<Block> COMMON_ORES = TagKey.create(
            Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores"));

    /**
     * Ore tags read by isOre and by sameMineableFamily. In sameMineableFamily two different blocks
     * that share one of these tags chain together, so iron ore and deepslate iron ore join one
     * vein.
     */
    static final List<TagKey<Block>> ORE_FAMILIES = List.of(
            vanillaBlockTag("coal_ores"),
            BlockTags.IRON_ORES,
            BlockTags.COPPER_ORES,
            BlockTags.GOLD_ORES,
            vanillaBlockTag("redstone_ores"),
            vanillaBlockTag("diamond_ores"),
            vanillaBlockTag("lapis_ores"),
            vanillaBlockTag("emerald_ores")
    );

    /**
     * Blocks that keep leaves alive. findLeavesToDecay gives distance 1 to every component leaf
     * that touches one of these by a face.
     */
    private static final TagKey<Block> LEAF_DECAY_ANCHORS =
            vanillaBlockTag("prevents_nearby_leaf_decay");
    /**
     * Counted as a nether fungus canopy by hasNearbyLeaves, together with shroomlight.
     */
    private static final TagKey<Block> WART_BLOCKS = vanillaBlockTag("wart_blocks");

    /**
     * isMineable accepts any block carried by one of these four tool tags.
     */
    private static final List<TagKey<Block>> MINEABLE_TAGS = List.of(
            BlockTags.MINEABLE_WITH_PICKAXE,
            BlockTags.MINEABLE_WITH_AXE,
            BlockTags.MINEABLE_WITH_SHOVEL,
            BlockTags.MINEABLE_WITH_HOE
    );

    /**
     * Glass, light blocks, slime and honey blocks that sit in none of the tool tags but should
     * still chain. isMineable and isSoftDecor accept them, and hasCorrectTool lets an empty hand
     * take them.
     */
    static final Set<Block> SOFT_VEINABLES = buildSoftVeinables();

    /**
     * asList on the stained glass families adds every colour variant, and Set.copyOf returns an
     * unmodifiable set.
     */
    private static Set<Block> buildSoftVeinables() {
        Set<Block> out = new HashSet<>();
        out.addAll(Blocks.STAINED_GLASS.asList());
        out.addAll(Blocks.STAINED_GLASS_PANE.asList());
        out.add(Blocks.GLASS);
        out.add(Blocks.TINTED_GLASS);
        out.add(Blocks.GLASS_PANE);
        out.add(Blocks.GLOWSTONE);
        out.add(Blocks.SEA_LANTERN);
        out.add(Blocks.REDSTONE_LAMP);
        out.add(Blocks.OCHRE_FROGLIGHT);
        out.add(Blocks.VERDANT_FROGLIGHT);
        out.add(Blocks.PEARLESCENT_FROGLIGHT);
        out.add(Blocks.SLIME_BLOCK);
        out.add(Blocks.HONEY_BLOCK);
        return Set.copyOf(out);
    }

    /**
     * Membership test for isCrop. Ripeness is checked separately by isMatureCrop, so this set only
     * says which blocks can be harvested in bulk.
     */
    private static final Set<Block> HARVEST_CROPS = Set.of(
            Blocks.WHEAT,
            Blocks.CARROTS,
            Blocks.POTATOES,
            Blocks.BEETROOTS,
            Blocks.TORCHFLOWER_CROP,
            Blocks.PITCHER_CROP,
            Blocks.MELON_STEM,
            Blocks.PUMPKIN_STEM,
            Blocks.ATTACHED_MELON_STEM,
            Blocks.ATTACHED_PUMPKIN_STEM
    );

    /**
     * Item used up to replant each crop. Attached stems map to the same seeds as plain stems,
     * because replantCrops swaps an attached stem for the plain stem block before placing it.
     */
    private static final Map<Block, Item> CROP_REPLANT_ITEMS = Map.ofEntries(
            Map.entry(Blocks.WHEAT, Items.WHEAT_SEEDS),
            Map.entry(Blocks.CARROTS, Items.CARROT),
            Map.entry(Blocks.POTATOES, Items.POTATO),
            Map.entry(Blocks.BEETROOTS, Items.BEETROOT_SEEDS),
            Map.entry(Blocks.TORCHFLOWER_CROP, Items.TORCHFLOWER_SEEDS),
            Map.entry(Blocks.PITCHER_CROP, Items.PITCHER_POD),
            Map.entry(Blocks.MELON_STEM, Items.MELON_SEEDS),
            Map.entry(Blocks.PUMPKIN_STEM, Items.PUMPKIN_SEEDS),
            Map.entry(Blocks.ATTACHED_MELON_STEM, Items.MELON_SEEDS),
            Map.entry(Blocks.ATTACHED_PUMPKIN_STEM, Items.PUMPKIN_SEEDS)
    );

    /**
     * Vines that grow downward. collectVerticalPlantScaled spares the top block of these, while
     * upward growers such as twisting vines keep their bottom block.
     */
    private static final Set<Block> HANGING_VINES = Set.of(
            Blocks.WEEPING_VINES, Blocks.WEEPING_VINES_PLANT,
            Blocks.CAVE_VINES, Blocks.CAVE_VINES_PLANT
    );

    /**
     * Plants that grow in clumps rather than columns. collectVerticalPlantScaled floods them over
     * all 26 neighbours and keeps only ripe ones instead of trimming column edges.
     */
    private static final Set<Block> PATCH_PLANTS = Set.of(
            Blocks.SWEET_BERRY_BUSH, Blocks.COCOA, Blocks.NETHER_WART,
            Blocks.CHORUS_PLANT, Blocks.CHORUS_FLOWER
    );

    /**
     * Explicit log-to-sapling pairs that replantStateFor checks first. Mangrove and the nether
     * stems map to a propagule or fungus, which the "_sapling" naming fallback would not find.
     */
    private static final Map<Block, Block> VANILLA_REPLANT = Map.ofEntries(
            Map.entry(Blocks.OAK_LOG, Blocks.OAK_SAPLING),
            Map.entry(Blocks.SPRUCE_LOG, Blocks.SPRUCE_SAPLING),
            Map.entry(Blocks.BIRCH_LOG, Blocks.BIRCH_SAPLING),
            Map.entry(Blocks.JUNGLE_LOG, Blocks.JUNGLE_SAPLING),
            Map.entry(Blocks.ACACIA_LOG, Blocks.ACACIA_SAPLING),
            Map.entry(Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_SAPLING),
            Map.entry(Blocks.PALE_OAK_LOG, Blocks.PALE_OAK_SAPLING),
            Map.entry(Blocks.CHERRY_LOG, Blocks.CHERRY_SAPLING),
            Map.entry(Blocks.MANGROVE_LOG, Blocks.MANGROVE_PROPAGULE),
            Map.entry(Blocks.CRIMSON_STEM, Blocks.CRIMSON_FUNGUS),
            Map.entry(Blocks.WARPED_STEM, Blocks.WARPED_FUNGUS)
    );

    /**
     * Without chunk mode, positions sort nearest first by squared distance. In chunk mode the key
     * origin.y - p.y puts higher blocks first: with origin y=64, a block at y=65 scores -1 and one
     * at y=60 scores 4, so layers are taken top down, and by distance within a layer.
     */
    public static Comparator<BlockPos> waveOrder(BlockPos origin, boolean chunk) {
        if (!chunk) return Comparator.comparingDouble(p -> p.distSqr(origin));
        return Comparator
                .comparingInt((BlockPos p) -> origin.getY() - p.getY())
                .thenComparingDouble(p -> p.distSqr(origin));
    }

    /**
     * The arithmetic shift by 4 gives the chunk coordinate and also floors negatives (x=-1 gives
     * chunk -1). Only positions in the origin's chunk column from the origin layer down pass, so
     * depth 3 at y=64 allows 64, 63 and 62, and a depth of zero or less allows nothing.
     */
    public static boolean withinChunkDepth(BlockPos origin, BlockPos p, int depth) {
        if ((p.getX() >> 4) != (origin.getX() >> 4)
                || (p.getZ() >> 4) != (origin.getZ() >> 4)) return false;
        int down = origin.getY() - p.getY();
        return down >= 0 && down < depth;
    }

    /**
     * An empty input is returned as the same instance; otherwise a new set holds only the
     * positions within the chunk column and depth.
     */
    public static Set<BlockPos> clipChunkDepth(BlockPos origin, Set<BlockPos> in, int depth) {
        if (in.isEmpty()) return in;
        Set<BlockPos> out = new HashSet<>(in.size());
        for (BlockPos p : in) if (withinChunkDepth(origin, p, depth)) out.add(p);
        return out;
    }

    /**
     * A block counts as punchable when it drops without the correct tool. If the state cannot be
     * read, the answer is false.
     */
    public static boolean isPunchable(BlockState state) {
        try {
            return !state.requiresCorrectToolForDrops();
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Keeps only non-air positions whose block drops without the correct tool. Positions whose
     * state throws on read are dropped.
     */
    public static Set<BlockPos> filterByPunch(Level level, Set<BlockPos> in) {
        if (in.isEmpty()) return in;
        Set<BlockPos> out = new HashSet<>(in.size());
        for (BlockPos p : in) {
            BlockState s;
            try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
            if (s.isAir()) continue;
            if (!isPunchable(s)) continue;
            out.add(p);
        }
        return out;
    }

    private static TagKey<Block> vanillaBlockTag(String path) {
        return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", path));
    }

    /**
     * Only static members, so no instances.
     */
    private ChainBreaker() {}

    /**
     * Unbreakable blocks, saplings and blocks disallowed by Config are rejected before the log tag
     * is checked.
     */
    public static boolean isLog(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (state.getBlock() instanceof SaplingBlock) return false;
        return Config.isBlockAllowed(state) && state.is(BlockTags.LOGS);
    }

    /**
     * After the shared guards, a block is an ore if it is in the common ore tag, is one of four
     * nether blocks named directly, or sits in any vanilla ore family tag.
     */
    public static boolean isOre(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (state.getBlock() instanceof SaplingBlock) return false;
        if (isMultiblock(state)) return false;
        if (!Config.isBlockAllowed(state)) return false;

        if (state.is(COMMON_ORES)) return true;
        Block b = state.getBlock();
        if (b == Blocks.NETHER_QUARTZ_ORE
                || b == Blocks.ANCIENT_DEBRIS
                || b == Blocks.GILDED_BLACKSTONE
                || b == Blocks.NETHER_GOLD_ORE) return true;

        for (TagKey<Block> tag : ORE_FAMILIES) {
            if (state.is(tag)) return true;
        }
        return false;
    }

    /**
     * Doors and beds take up two positions, so the chain and tunnel code reject them.
     */
    public static boolean isMultiblock(BlockState state) {
        Block b = state.getBlock();
        return b instanceof DoorBlock || b instanceof BedBlock;
    }

    /**
     * Decides whether a block may be taken with this item. Cobweb needs shears or any item whose
     * registry path ends in "_sword", in any namespace. With another item, a block that drops
     * without the right tool passes, and otherwise the item's own isCorrectToolForDrops decides.
     * An empty or null hand only gets blocks that need no tool and are leaves or soft decor.
     */
    public static boolean hasCorrectTool(BlockState state, ItemStack tool) {
        if (state.getBlock() == Blocks.COBWEB) {
            if (tool == null || tool.isEmpty()) return false;
            if (tool.getItem() instanceof ShearsItem) return true;
            try {
                Identifier key = BuiltInRegistries.ITEM.getKey(tool.getItem());
                return key != null && key.getPath().endsWith("_sword");
            } catch (Throwable ignore) {
                return false;
            }
        }

        if (tool != null && !tool.isEmpty()) {
            boolean requires;
            try {
                requires = state.requiresCorrectToolForDrops();
            } catch (Throwable ignore) {
                // If the requirement cannot be read and an item is held, the block is allowed; the
                // empty-hand branch below treats the same failure as not allowed.
                return true;
            }

            if (!requires) return true;
            try {
                return tool.isCorrectToolForDrops(state);
            } catch (Throwable ignore) {
                return false;
            }
        } else {
            try {
                return !state.requiresCorrectToolForDrops()
                        && (isLeaves(state) || isSoftDecor(state));
            } catch (Throwable ignore) {
                return false;
            }
        }
    }

    /**
     * Besides the shared guards, any block with a block entity is rejected here, so containers and
     * other blocks with stored data are not chained through this test. Blocks in the four tool
     * tags, wool, carpets, cobweb and the soft veinables pass.
     */
    public static boolean isMineable(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (state.getBlock() instanceof SaplingBlock) return false;
        if (isMultiblock(state)) return false;
        if (!Config.isBlockAllowed(state)) return false;
        if (state.getBlock() instanceof EntityBlock) return false;
        for (TagKey<Block> tag : MINEABLE_TAGS) if (state.is(tag)) return true;

        if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) return true;
        if (state.getBlock() == Blocks.COBWEB) return true;
        return SOFT_VEINABLES.contains(state.getBlock());
    }

    /**
     * Leaves pass only if breakable, not a sapling and allowed by Config.
     */
    public static boolean isLeaves(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (state.getBlock() instanceof SaplingBlock) return false;
        return Config.isBlockAllowed(state) && state.is(BlockTags.LEAVES);
    }

    /**
     * Candidate test for sameMineableFamily. A block chains if it is mineable, an ore or leaves,
     * after the shared guards.
     */
    public static boolean isVeinable(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (state.getBlock() instanceof SaplingBlock) return false;
        if (isMultiblock(state)) return false;
        if (!Config.isBlockAllowed(state)) return false;
        return isMineable(state) || isOre(state) || isLeaves(state);
    }

    /**
     * Wool, carpets and the soft veinables. A failure in the tag check falls through to the set
     * lookup instead of returning false.
     */
    public static boolean isSoftDecor(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (!Config.isBlockAllowed(state)) return false;
        try {
            if (state.is(BlockTags.WOOL) || state.is(BlockTags.WOOL_CARPETS)) return true;
        } catch (Throwable ignored) { }
        return SOFT_VEINABLES.contains(state.getBlock());
    }

    /**
     * Reads the item's tool component damage per block, floored at 1. Items without the component
     * and read failures also give 1, which keeps the divisor in limitByDurability above zero.
     */
    public static int damagePerBlock(ItemStack tool) {
        try {
            Tool component = tool.get(DataComponents.TOOL);
            if (component == null) return 1;
            return Math.max(1, component.damagePerBlock());
        } catch (Throwable ignored) {
            return 1;
        }
    }

    /**
     * Crop membership only, with no ripeness check.
     */
    public static boolean isCrop(BlockState state) {
        if (isUnbreakable(state)) return false;
        return Config.isBlockAllowed(state) && HARVEST_CROPS.contains(state.getBlock());
    }

    /**
     * Growth-stage blocks use their own age and maximum, the pitcher crop needs AGE_4 at 4, and
     * plain melon or pumpkin stems need AGE_7 at 7. Attached stems count as ripe without any age
     * check. Any other block, or a read failure, gives false.
     */
    public static boolean isMatureCrop(BlockState state) {
        if (isUnbreakable(state)) return false;
        if (!Config.isBlockAllowed(state)) return false;
        Block block = state.getBlock();
        if (block instanceof CropBlock crop) {
            try { return crop.getAge(state) >= crop.getMaxAge(); } catch (Throwable ignore) { return false; }
        }
        if (block instanceof PitcherCropBlock) {
            try {
                return state.hasProperty(BlockStateProperties.AGE_4)
                        && state.getValue(BlockStateProperties.AGE_4) >= 4;
            } catch (Throwable ignore) { return false; }
        }
        if (block == Blocks.MELON_STEM || block == Blocks.PUMPKIN_STEM) {
            try {
                return state.hasProperty(BlockStateProperties.AGE_7)
                        && state.getValue(BlockStateProperties.AGE_7) >= 7;
            } catch (Throwable ignore) { return false; }
        }
        return block == Blocks.ATTACHED_MELON_STEM || block == Blocks.ATTACHED_PUMPKIN_STEM;
    }

    /**
     * Only sweet berry bush (age 3), cocoa (age 2) and nether wart (age 3) are tested. Every other
     * block returns true, so kelp, bamboo and vines count as mature whatever their state.
     */
    public static boolean isMatureVerticalPlant(BlockState state) {
        Block block = state.getBlock();
        try {
            if (block == Blocks.SWEET_BERRY_BUSH) {
                return state.hasProperty(BlockStateProperties.AGE_3)
                        && state.getValue(BlockStateProperties.AGE_3) >= 3;
            }
            if (block == Blocks.COCOA) {
                return state.hasProperty(BlockStateProperties.AGE_2)
                        && state.getValue(BlockStateProperties.AGE_2) >= 2;
            }
            if (block == Blocks.NETHER_WART) {
                return state.hasProperty(BlockStateProperties.AGE_3)
                        && state.getValue(BlockStateProperties.AGE_3) >= 3;
            }
        } catch (Throwable ignore) {
            return false;
        }
        return true;
    }

    /**
     * Sugar cane is kept apart from isVerticalPlant and has its own collector.
     */
    public static boolean isSugarCane(BlockState state) {
        if (isUnbreakable(state)) return false;
        return Config.isBlockAllowed(state) && state.is(Blocks.SUGAR_CANE);
    }

    /**
     * Column plants, vines and the clump plants in PATCH_PLANTS. Sugar cane is not in this list.
     */
    public static boolean isVerticalPlant(BlockState state) {
        if (isUnbreakable(state)) return false;
        Block block = state.getBlock();
        if (!Config.isBlockAllowed(state)) return false;
        return block == Blocks.KELP
                || block == Blocks.KELP_PLANT
                || block == Blocks.BAMBOO
                || block == Blocks.BAMBOO_SAPLING
                || block == Blocks.CACTUS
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
                || block == Blocks.CAVE_VINES_PLANT;
    }

    /**
     * Uses Config.chainMaxBlocks as the flood cap.
     */
    public static Set<BlockPos> collectTree(Level level, BlockPos origin, BlockState originState) {
        return collectTreeScaled(level, origin, originState, Config.chainMaxBlocks);
    }

    /**
     * Floods over same-species logs through all 26 neighbours, then returns an empty set unless
     * natural leaves, wart blocks or shroomlight lie within six blocks of the trunk's bounding
     * box. That keeps log structures with no natural canopy from being felled as trees. Trace
     * lines are written only on the server when VeinTrace is enabled.
     */
    public static Set<BlockPos> collectTreeScaled(Level level, BlockPos origin,
                                                  BlockState originState, int max) {
        Set<BlockPos> logs = flood(level, origin, originState, ChainBreaker::sameLogFamily, max, NEIGHBOURS_26);
        if (logs.isEmpty()) {
            if (VeinTrace.ENABLED && !level.isClientSide())
                VeinTrace.log("treeScan flooded=0");
            return logs;
        }

        boolean anchored = hasNearbyLeaves(level, logs, origin, 6);
        if (VeinTrace.ENABLED && !level.isClientSide()) {
            int leavesInside = 0;
            // Diagnostic count for the trace line only; it does not affect the result.
            try { for (BlockPos p : logs) if (level.getBlockState(p).is(BlockTags.LEAVES)) leavesInside++; }
            catch (Throwable ignore) { }
            VeinTrace.log("treeScan flooded=" + logs.size() + " leavesInside=" + leavesInside
                    + " anchored=" + anchored);
        }
        // An unanchored trunk returns an unmodifiable empty set rather than the flooded logs.
        if (!anchored) return Set.of();
        return logs;
    }

    /**
     * Same as collectTreeScaled but confined to the origin's chunk column and depth, with the
     * flood taking upper layers first. No trace lines are written.
     */
    public static Set<BlockPos> collectTreeChunk(Level level, BlockPos origin, BlockState originState,
                                                 int max, int depth) {
        Set<BlockPos> logs = floodChunk(level, origin, originState, ChainBreaker::sameLogFamily,
                max, NEIGHBOURS_26, depth);
        if (logs.isEmpty()) return logs;
        boolean anchored = hasNearbyLeaves(level, logs, origin, 6);
        if (!anchored) return Set.of();
        return logs;
    }

    public static Set<BlockPos> collectVein(Level level, BlockPos origin, BlockState originState) {
        return collectVeinScaled(level, origin, originState, Config.chainMaxBlocks);
    }

    /**
     * Floods through all 26 neighbours with sameMineableFamily, so leaves chain with any leaves
     * and ores chain within their family tag.
     */
    public static Set<BlockPos> collectVeinScaled(Level level, BlockPos origin,
                                                  BlockState originState, int max) {
        return flood(level, origin, originState, ChainBreaker::sameMineableFamily, max, NEIGHBOURS_26);
    }

    /**
     * Chunk-column variant of the vein flood, limited to depth layers from the origin down.
     */
    public static Set<BlockPos> collectVeinChunk(Level level, BlockPos origin,
                                                 BlockState originState, int max, int depth) {
        return floodChunk(level, origin, originState, ChainBreaker::sameMineableFamily, max, NEIGHBOURS_26, depth);
    }

    public static Set<BlockPos> collectCrop(Level level, BlockPos origin, BlockState originState) {
        return collectCropScaled(level, origin, originState, Config.chainMaxBlocks);
    }

    /**
     * The flood matches the exact block at any age through the six faces, so unripe crops still
     * link a field together and are then dropped by the ripeness check. The cap counts those
     * unripe positions too, and the origin, so a cap of 64 returns at most 63 positions.
     */
    public static Set<BlockPos> collectCropScaled(Level level, BlockPos origin,
                                                  BlockState originState, int max) {
        Set<BlockPos> connected = flood(level, origin, originState, ChainBreaker::sameExactBlock, max, NEIGHBOURS_6);
        if (connected.isEmpty()) return connected;
        Set<BlockPos> ripe = new HashSet<>();
        for (BlockPos p : connected) {
            BlockState s = level.getBlockState(p);
            if (isMatureCrop(s)) ripe.add(p);
        }
        return ripe;
    }

    public static Set<BlockPos> collectSugarCane(Level level, BlockPos origin, BlockState originState) {
        return collectSugarCaneScaled(level, origin, originState, Config.chainMaxBlocks);
    }

    /**
     * Because the origin is never in the flood result, breaking a base cane at y=64 with cane at
     * 65 and 66 gives a lowest collected y of 65, so only 66 is returned.
     */
    public static Set<BlockPos> collectSugarCaneScaled(Level level, BlockPos origin,
                                                       BlockState originState, int max) {
        Set<BlockPos> connected = flood(level, origin, originState, ChainBreaker::sameExactBlock, max, NEIGHBOURS_6);
        if (connected.isEmpty()) return connected;

        // keep the lowest block of every column so the cane can regrow
        Map<Column, Integer> lowestPerColumn = new HashMap<>();
        for (BlockPos p : connected) {
            lowestPerColumn.merge(new Column(p.getX(), p.getZ()), p.getY(), Math::min);
        }
        Set<BlockPos> harvestable = new HashSet<>();
        for (BlockPos p : connected) {
            if (p.getY() != lowestPerColumn.get(new Column(p.getX(), p.getZ()))) harvestable.add(p);
        }
        return harvestable;
    }

    /**
     * Uses the main-hand item as the tool.
     */
    public static Set<BlockPos> collectTunnel(Level level, BlockPos origin, Player player) {
        return collectTunnel(level, origin, player, player.getMainHandItem());
    }

    /**
     * Returns up to eight blocks in a 3x3 plane around the origin, not counting the origin.
     * Looking more than 45 degrees up or down gives a horizontal plane. Facing east or west gives
     * the Y-Z plane and facing north or south the X-Y plane, so the plane always lies across the
     * view. Unloaded, air, block-entity, two-part, unbreakable, disallowed and tool-incompatible
     * blocks are skipped, and an empty tool returns an empty set.
     */
    public static Set<BlockPos> collectTunnel(Level level, BlockPos origin, Player player, ItemStack tool) {
        Set<BlockPos> out = new HashSet<>();
        if (tool == null || tool.isEmpty()) return out;
        Direction dir = player.getDirection();
        float pitch = player.getXRot();
        // Negative XRot means looking up, positive looking down.
        boolean flatPlane = pitch < -45.0F || pitch > 45.0F
                || dir == Direction.UP || dir == Direction.DOWN;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos p;
                    if (flatPlane) {
                        if (dy != 0) continue;
                        p = origin.offset(dx, 0, dz);
                    } else if (dir == Direction.EAST || dir == Direction.WEST) {
                        if (dx != 0) continue;
                        p = origin.offset(0, dy, dz);
                    } else if (dir == Direction.NORTH || dir == Direction.SOUTH) {
                        if (dz != 0) continue;
                        p = origin.offset(dx, dy, 0);
                    } else {
                        if (dy != 0) continue;
                        p = origin.offset(dx, 0, dz);
                    }
                    if (p.equals(origin)) continue;
                    if (!level.hasChunkAt(p)) continue;
                    BlockState s;
                    try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
                    if (s.isAir()) continue;
                    if (s.getBlock() instanceof EntityBlock) continue;
                    if (isMultiblock(s)) continue;
                    try {
                        if (s.getBlock().defaultDestroyTime() < 0.0F) continue;
                    } catch (Throwable ignored) { }
                    if (!Config.isBlockAllowed(s)) continue;
                    if (!canTunnelWithTool(s, tool)) continue;
                    out.add(p);
                }
            }
        }
        return out;
    }

    /**
     * A block that needs the correct tool passes only if this item is correct for it. Otherwise
     * the item passes if it mines the block faster than speed 1, reports itself correct, or the
     * block's hardness is from 0 up to but not including 1. For example a block of hardness 0.5
     * passes even with speed 1, while hardness 2.0 at speed 1 fails.
     */
    private static boolean canTunnelWithTool(BlockState state, ItemStack tool) {
        if (tool == null || tool.isEmpty()) return false;
        boolean requires = false;
        try { requires = state.requiresCorrectToolForDrops(); } catch (Throwable ignored) { }
        if (requires) {
            try { return tool.isCorrectToolForDrops(state); } catch (Throwable ignore) { return false; }
        }
        float speed = 1.0F;
        try { speed = tool.getDestroySpeed(state); } catch (Throwable ignored) { }
        if (speed > 1.0F) return true;
        try {
            if (tool.isCorrectToolForDrops(state)) return true;
        } catch (Throwable ignored) { }
        try {
            float hard = state.getBlock().defaultDestroyTime();
            return hard >= 0.0F && hard < 1.0F;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static Set<BlockPos> collectVerticalPlant(Level level, BlockPos origin, BlockState originState) {
        return collectVerticalPlantScaled(level, origin, originState, Config.chainMaxBlocks);
    }

    /**
     * Clump plants take the 26-neighbour flood and keep only ripe clump plants. Everything else
     * floods straight up and down from the origin, so the result is a single column whose edge
     * block is spared. For example, bamboo based at y=64 and broken at y=66 with stalk up to 68
     * gives a flood of {64, 65, 67, 68}; 64 is the lowest and is kept, so {65, 67, 68} is
     * returned.
     */
    public static Set<BlockPos> collectVerticalPlantScaled(Level level, BlockPos origin,
                                                           BlockState originState, int max) {
        Block o = originState.getBlock();
        if (PATCH_PLANTS.contains(o)) {
            Set<BlockPos> connected = flood(level, origin, originState,
                    ChainBreaker::sameVerticalPlantFamily, max, NEIGHBOURS_26);
            if (connected.isEmpty()) return connected;
            Set<BlockPos> ripe = new HashSet<>();
            for (BlockPos p : connected) {
                BlockState s;
                try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
                // Rechecks each state after the flood, because the flood's family test compares
                // against the origin rather than checking each candidate's ripeness on its own.
                if (PATCH_PLANTS.contains(s.getBlock()) && isMatureVerticalPlant(s)) ripe.add(p);
            }
            return ripe;
        }

        Set<BlockPos> connected = floodVertical(level, origin, originState,
                ChainBreaker::sameVerticalPlantFamily, max);
        if (connected.isEmpty()) return connected;
        // hanging vines keep their top block, upright plants their bottom block
        boolean hanging = HANGING_VINES.contains(o);
        Map<Column, Integer> edgePerColumn = new HashMap<>();
        for (BlockPos p : connected) {
            if (hanging) edgePerColumn.merge(new Column(p.getX(), p.getZ()), p.getY(), Math::max);
            else edgePerColumn.merge(new Column(p.getX(), p.getZ()), p.getY(), Math::min);
        }
        Set<BlockPos> harvestable = new HashSet<>();
        for (BlockPos p : connected) {
            if (p.getY() != edgePerColumn.get(new Column(p.getX(), p.getZ()))) harvestable.add(p);
        }
        return harvestable;
    }

    /**
     * Looks for same-family blocks just outside a chain. It scans the chain's bounding box,
     * widened by one on each side, in x, then y, then z order, skips the origin and chained
     * positions, and stops after eight finds. Log origins use the log family test and all others
     * the mineable one. Any failure returns whatever was found so far.
     */
    public static List<BlockPos> findAdjacentUnchained(Level level, Set<BlockPos> chained,
                                                       BlockPos origin, BlockState originState) {
        List<BlockPos> out = new ArrayList<>();
        try {
            boolean logOrigin = originState.is(BlockTags.LOGS);

            int minX = origin.getX(), maxX = origin.getX();
            int minY = origin.getY(), maxY = origin.getY();
            int minZ = origin.getZ(), maxZ = origin.getZ();
            for (BlockPos p : chained) {
                minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
                minY = Math.min(minY, p.getY()); maxY = Math.max(maxY, p.getY());
                minZ = Math.min(minZ, p.getZ()); maxZ = Math.max(maxZ, p.getZ());
            }
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int x = minX - 1; x <= maxX + 1 && out.size() < 8; x++) {
                for (int y = minY - 1; y <= maxY + 1 && out.size() < 8; y++) {
                    for (int z = minZ - 1; z <= maxZ + 1 && out.size() < 8; z++) {
                        cursor.set(x, y, z);
                        // immutable() copies the cursor so the stored position does not change
                        // when the cursor is moved again.
                        BlockPos p = cursor.immutable();
                        if (p.equals(origin)) continue;
                        if (chained.contains(p)) continue;
                        if (!level.hasChunkAt(p)) continue;
                        BlockState s;
                        try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
                        boolean same = logOrigin
                                ? sameLogFamily(originState, s)
                                : sameMineableFamily(originState, s);
                        if (same) out.add(p);
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return out;
    }

    /**
     * Drops air, unreadable positions and blocks that hasCorrectTool rejects; a null tool is
     * handled there as an empty hand.
     */
    public static Set<BlockPos> filterByTool(Level level, Set<BlockPos> in, ItemStack tool) {
        if (in.isEmpty()) return in;
        Set<BlockPos> out = new HashSet<>(in.size());
        for (BlockPos p : in) {
            BlockState s;
            try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
            if (s.isAir()) continue;
            if (!hasCorrectTool(s, tool)) continue;
            out.add(p);
        }
        return out;
    }

    /**
     * Cuts an ordered list to what the tool can survive. One durability point plus
     * Config.durabilityReserve are held back, and Unbreaking multiplies the allowance by level+1,
     * its average saving. For example, max 250, damage 10, reserve 5 gives 234 remaining;
     * Unbreaking III makes 936, divided by damage per block 1 gives a cap of 936. Non-damageable
     * items pass the list through unchanged.
     */
    public static List<BlockPos> limitByDurability(List<BlockPos> ordered, ItemStack tool, Level level) {
        if (!tool.isDamageableItem()) {
            if (VeinTrace.ENABLED && !level.isClientSide())
                VeinTrace.log("trim not damageable " + VeinTrace.tool(tool) + " in=" + ordered.size());
            return ordered;
        }
        int remaining = Math.max(0, tool.getMaxDamage() - tool.getDamageValue() - 1 - Config.durabilityReserve);
        int unb = unbreakingLevel(level, tool);
        // Computed in long so remaining times (unb + 1) cannot overflow int.
        long cap = (long) remaining * (unb + 1) / damagePerBlock(tool);
        if (VeinTrace.ENABLED && !level.isClientSide())
            VeinTrace.log("trim " + VeinTrace.tool(tool) + " reserve=" + Config.durabilityReserve
                    + " remaining=" + remaining + " unbreaking=" + unb + " cap=" + cap
                    + " in=" + ordered.size());
        if (ordered.size() <= cap) return ordered;
        // Keeps the first cap entries, so the caller's ordering decides which blocks survive the
        // cut. The sublist is copied into a new list, so the result does not depend on the input
        // list.
        return new ArrayList<>(ordered.subList(0, (int) cap));
    }

    static int unbreakingLevel(Level level, ItemStack tool) {
        return enchLevel(level, tool, Enchantments.UNBREAKING);
    }

    public static int fortuneLevel(Level level, ItemStack tool) {
        return enchLevel(level, tool, Enchantments.FORTUNE);
    }

    public static int silkLevel(Level level, ItemStack tool) {
        return enchLevel(level, tool, Enchantments.SILK_TOUCH);
    }

    /**
     * Looks the enchantment up in the level's registry. A missing registry or entry, or any other
     * failure, gives 0, and negative levels are clamped to 0.
     */
    private static int enchLevel(Level level, ItemStack tool, ResourceKey<Enchantment> key) {
        try {
            Holder<Enchantment> holder = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
            return Math.max(0, EnchantmentHelper.getItemEnchantmentLevel(holder, tool));
        } catch (Throwable ignore) {
            return 0;
        }
    }

    /**
     * Tests a candidate against the origin's state, not against the neighbour it was reached from,
     * so a chain cannot drift from one block family to another.
     */
    @FunctionalInterface
    private interface FamilyTest {
        boolean test(BlockState origin, BlockState candidate);
    }

    /**
     * Static fields initialise in textual order. These tables are read only inside methods, so
     * declaring them this late is still fine.
     */
    private static final int[][] NEIGHBOURS_26 = build26Neighbours();
    private static final int[][] NEIGHBOURS_6 = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };
    private static final int[][] NEIGHBOURS_VERTICAL = {
            {0, 1, 0}, {0, -1, 0}
    };

    /**
     * Breadth-first fill. The origin is counted in visited from the start, so the cap includes it,
     * and removing it at the end leaves at most cap-1 positions; a cap of 1 or less returns an
     * empty set. Positions in unloaded chunks are skipped without being marked visited, so a later
     * neighbour may check them again.
     */
    private static Set<BlockPos> flood(Level level, BlockPos origin, BlockState originState,
                                       FamilyTest sameFamily, int cap, int[][] neighbours) {
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        visited.add(origin);
        queue.add(origin);

        while (!queue.isEmpty() && visited.size() < cap) {
            BlockPos current = queue.poll();
            for (int[] offset : neighbours) {
                BlockPos next = current.offset(offset[0], offset[1], offset[2]);
                if (visited.contains(next)) continue;
                if (!level.hasChunkAt(next)) continue;

                BlockState candidate;
                try {
                    candidate = level.getBlockState(next);
                } catch (Throwable ignore) {
                    continue;
                }
                if (sameFamily.test(originState, candidate)) {
                    visited.add(next);
                    queue.add(next);
                    // Stops scanning the remaining offsets as soon as the cap is reached; the
                    // outer condition then ends the loop.
                    if (visited.size() >= cap) break;
                }
            }
        }
        visited.remove(origin);
        return visited;
    }

    /**
     * Same fill as flood, but the priority queue pops positions by waveOrder's top-down order.
     * When the cap cuts the fill short, the kept blocks are the upper layers closest to the
     * origin, and every position must also stay inside the origin's chunk column and depth.
     */
    private static Set<BlockPos> floodChunk(Level level, BlockPos origin, BlockState originState,
                                            FamilyTest sameFamily, int cap, int[][] neighbours, int depth) {
        Set<BlockPos> visited = new HashSet<>();
        PriorityQueue<BlockPos> queue = new PriorityQueue<>(waveOrder(origin, true));
        visited.add(origin);
        queue.add(origin);

        while (!queue.isEmpty() && visited.size() < cap) {
            BlockPos current = queue.poll();
            for (int[] offset : neighbours) {
                BlockPos next = current.offset(offset[0], offset[1], offset[2]);
                if (visited.contains(next)) continue;
                if (!withinChunkDepth(origin, next, depth)) continue;
                if (!level.hasChunkAt(next)) continue;
                BlockState candidate;
                try {
                    candidate = level.getBlockState(next);
                } catch (Throwable ignore) {
                    continue;
                }
                if (sameFamily.test(originState, candidate)) {
                    visited.add(next);
                    queue.add(next);
                    if (visited.size() >= cap) break;
                }
            }
        }
        visited.remove(origin);
        return visited;
    }

    /**
     * Only moves straight up or down, so any gap or foreign block in the column ends the chain on
     * that side.
     */
    private static Set<BlockPos> floodVertical(Level level, BlockPos origin,
                                               BlockState originState, FamilyTest sameFamily,
                                               int cap) {
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        visited.add(origin);
        queue.add(origin);

        while (!queue.isEmpty() && visited.size() < cap) {
            BlockPos current = queue.poll();
            for (int[] offset : NEIGHBOURS_VERTICAL) {
                BlockPos next = current.offset(offset[0], offset[1], offset[2]);
                if (visited.contains(next)) continue;
                if (!level.hasChunkAt(next)) continue;

                BlockState candidate;
                try {
                    candidate = level.getBlockState(next);
                } catch (Throwable ignore) {
                    continue;
                }
                if (sameFamily.test(originState, candidate)) {
                    visited.add(next);
                    queue.add(next);
                    if (visited.size() >= cap) break;
                }
            }
        }
        visited.remove(origin);
        return visited;
    }

    /**
     * The candidate must be tagged as a log. The origin is not checked, only compared. Different
     * blocks match when they share a namespace and species, so minecraft:stripped_oak_wood and
     * minecraft:oak_log both reduce to "oak" and chain. A missing registry key gives false.
     */
    private static boolean sameLogFamily(BlockState origin, BlockState candidate) {
        if (!candidate.is(BlockTags.LOGS)) return false;

        Block a = origin.getBlock();
        Block b = candidate.getBlock();
        if (a == b) return true;

        Identifier idA = BuiltInRegistries.BLOCK.getKey(a);
        Identifier idB = BuiltInRegistries.BLOCK.getKey(b);
        if (idA == null || idB == null) return false;
        if (!idA.getNamespace().equals(idB.getNamespace())) return false;
        return speciesOf(idA.getPath()).equals(speciesOf(idB.getPath()));
    }

    /**
     * Drops a "stripped_" prefix, then the first matching suffix in the listed order, so
     * "crimson_hyphae" becomes "crimson". A path with none of the suffixes is returned whole.
     */
    private static String speciesOf(String path) {
        String base = stripStripped(path);
        for (String suffix : new String[]{"_log", "_wood", "_stem", "_hyphae"}) {
            if (base.endsWith(suffix)) {
                return base.substring(0, base.length() - suffix.length());
            }
        }
        return base;
    }

    private static String stripStripped(String path) {
        return path.startsWith("stripped_") ? path.substring("stripped_".length()) : path;
    }

    /**
     * True only for blocks that have the PERSISTENT property set to true, which marks
     * player-placed leaves; blocks without the property give false.
     */
    private static boolean isPersistent(BlockState state) {
        return state.hasProperty(BlockStateProperties.PERSISTENT)
                && state.getValue(BlockStateProperties.PERSISTENT);
    }

    /**
     * Negative destroy time marks unbreakable blocks such as bedrock's -1. A read failure counts
     * as breakable.
     */
    private static boolean isUnbreakable(BlockState state) {
        try {
            return state.getBlock().defaultDestroyTime() < 0.0F;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * All leaves chain with each other whatever their kind. Other blocks chain only with the
     * identical block or within one ore family tag, so a stone origin does not pull in andesite.
     */
    private static boolean sameMineableFamily(BlockState origin, BlockState candidate) {
        if (!isVeinable(candidate)) return false;

        if (isLeaves(origin) && isLeaves(candidate)) return true;

        if (origin.getBlock() == candidate.getBlock()) return true;
        for (TagKey<Block> tag : ORE_FAMILIES) {
            if (origin.is(tag) && candidate.is(tag)) return true;
        }
        return false;
    }

    /**
     * Compares blocks only, ignoring state properties, so crops of every age and cane of every
     * stage match.
     */
    private static boolean sameExactBlock(BlockState origin, BlockState candidate) {
        return candidate.getBlock() == origin.getBlock();
    }

    /**
     * When either block is an unripe berry bush, cocoa or nether wart, the pair is rejected, so a
     * clump flood passes only through ripe plants. Otherwise the two blocks must be identical or
     * one of the listed pairs of tip and body blocks, such as kelp and kelp plant. Since
     * isMatureVerticalPlant is true for every other block, the first check matters only for those
     * three.
     */
    private static boolean sameVerticalPlantFamily(BlockState origin, BlockState candidate) {
        if (!isVerticalPlant(candidate)) return false;

        if (!isMatureVerticalPlant(candidate) || !isMatureVerticalPlant(origin)) {
            Block ao = origin.getBlock();
            if (ao == Blocks.SWEET_BERRY_BUSH || ao == Blocks.COCOA || ao == Blocks.NETHER_WART)
                return false;
            Block bo = candidate.getBlock();
            if (bo == Blocks.SWEET_BERRY_BUSH || bo == Blocks.COCOA || bo == Blocks.NETHER_WART)
                return false;
        }
        Block a = origin.getBlock();
        Block b = candidate.getBlock();
        if (a == b) return true;
        if ((a == Blocks.KELP && b == Blocks.KELP_PLANT) || (a == Blocks.KELP_PLANT && b == Blocks.KELP))
            return true;
        if ((a == Blocks.BAMBOO && b == Blocks.BAMBOO_SAPLING) || (a == Blocks.BAMBOO_SAPLING && b == Blocks.BAMBOO))
            return true;
        if ((a == Blocks.WEEPING_VINES && b == Blocks.WEEPING_VINES_PLANT)
                || (a == Blocks.WEEPING_VINES_PLANT && b == Blocks.WEEPING_VINES))
            return true;
        if ((a == Blocks.TWISTING_VINES && b == Blocks.TWISTING_VINES_PLANT)
                || (a == Blocks.TWISTING_VINES_PLANT && b == Blocks.TWISTING_VINES))
            return true;
        if ((a == Blocks.CHORUS_PLANT && b == Blocks.CHORUS_FLOWER)
                || (a == Blocks.CHORUS_FLOWER && b == Blocks.CHORUS_PLANT))
            return true;
        if ((a == Blocks.CAVE_VINES && b == Blocks.CAVE_VINES_PLANT)
                || (a == Blocks.CAVE_VINES_PLANT && b == Blocks.CAVE_VINES))
            return true;
        return false;
    }

    /**
     * Scans the whole box around the logs and origin, widened by radius on every side, so a 1x5x1
     * trunk with radius 6 reads 13x17x13 = 2873 positions. It returns on the first natural leaf,
     * wart block or shroomlight, and positions in unloaded chunks are skipped.
     */
    private static boolean hasNearbyLeaves(Level level, Set<BlockPos> logs,
                                           BlockPos origin, int radius) {
        int minX = origin.getX(), maxX = origin.getX();
        int minY = origin.getY(), maxY = origin.getY();
        int minZ = origin.getZ(), maxZ = origin.getZ();
        for (BlockPos p : logs) {
            minX = Math.min(minX, p.getX()); maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY()); maxY = Math.max(maxY, p.getY());
            minZ = Math.min(minZ, p.getZ()); maxZ = Math.max(maxZ, p.getZ());
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = minX - radius; x <= maxX + radius; x++) {
            for (int y = minY - radius; y <= maxY + radius; y++) {
                for (int z = minZ - radius; z <= maxZ + radius; z++) {
                    cursor.set(x, y, z);
                    if (!level.hasChunkAt(cursor)) continue;
                    BlockState s;
                    try { s = level.getBlockState(cursor); } catch (Throwable ignore) { continue; }
                    if (s.is(BlockTags.LEAVES)) {
                        // player-placed leaves do not count as a natural tree
                        if (!isPersistent(s)) return true;
                    } else if (s.is(WART_BLOCKS) || s.is(Blocks.SHROOMLIGHT)) {
                        // canopy of nether fungi
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works in three passes. It seeds a component from natural leaves touching the felled logs,
     * grows it through natural leaves, then measures each component leaf's face distance from an
     * anchor. Leaves that get no distance within LEAF_DECAY_RADIUS are returned. Positions are
     * held as packed longs from BlockPos.asLong to avoid creating a BlockPos per step.
     */
    public static Set<BlockPos> findLeavesToDecay(Level level, Set<BlockPos> felledLogs) {
        if (felledLogs.isEmpty()) return Set.of();

        Set<Long> component = new HashSet<>(2048);
        Deque<Long> frontier = new ArrayDeque<>(512);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // seed with natural leaves touching the felled logs
        for (BlockPos log : felledLogs) {
            int lx = log.getX(), ly = log.getY(), lz = log.getZ();
            for (int[] d : NEIGHBOURS_26) {
                long n = BlockPos.asLong(lx + d[0], ly + d[1], lz + d[2]);
                // While seeding, the component doubles as the visited set. Non-leaf positions are
                // added only to be checked and are removed again, which lets a later log check
                // them again.
                if (!component.add(n)) continue;
                mutable.set(n);
                BlockState s;
                try {
                    if (!level.hasChunkAt(mutable)) { component.remove(n); continue; }
                    s = level.getBlockState(mutable);
                } catch (Throwable ignore) {
                    component.remove(n);
                    continue;
                }
                if (s.is(BlockTags.LEAVES) && !isPersistent(s)) {
                    frontier.add(n);
                } else {
                    component.remove(n);
                }
            }
        }

        // The component then grows through natural leaves over all 26 neighbours. It stops at
        // MAX_DECAY_LEAF_SCAN entries, and leaves past that cap are never considered for decay.
        while (!frontier.isEmpty() && component.size() < MAX_DECAY_LEAF_SCAN) {
            long cur = frontier.poll();
            int cx = BlockPos.getX(cur), cy = BlockPos.getY(cur), cz = BlockPos.getZ(cur);
            for (int[] d : NEIGHBOURS_26) {
                long n = BlockPos.asLong(cx + d[0], cy + d[1], cz + d[2]);
                if (component.contains(n)) continue;
                mutable.set(n);
                BlockState s;
                try {
                    if (!level.hasChunkAt(mutable)) continue;
                    s = level.getBlockState(mutable);
                } catch (Throwable ignore) {
                    continue;
                }
                if (s.is(BlockTags.LEAVES) && !isPersistent(s)) {
                    component.add(n);
                    frontier.add(n);
                    if (component.size() >= MAX_DECAY_LEAF_SCAN) break;
                }
            }
        }
        // No natural leaves touched the logs, so there is nothing to decay.
        if (component.isEmpty()) return Set.of();

        // distance from any remaining anchor, like vanilla leaf distance
        Map<Long, Integer> distance = new HashMap<>(component.size());
        Deque<Long> queue = new ArrayDeque<>(component.size());

        // Every leaf in the component that touches an anchor by a face starts at distance 1.
        // Felled logs carry the anchor tag, so they must already be gone from the level when this
        // runs, or the whole canopy would count as anchored.
        for (long leaf : component) {
            int lx = BlockPos.getX(leaf), ly = BlockPos.getY(leaf), lz = BlockPos.getZ(leaf);
            for (int[] d : NEIGHBOURS_6) {
                long nb = BlockPos.asLong(lx + d[0], ly + d[1], lz + d[2]);
                mutable.set(nb);
                try {
                    if (level.hasChunkAt(mutable) && level.getBlockState(mutable).is(LEAF_DECAY_ANCHORS)) {
                        distance.put(leaf, 1);
                        queue.add(leaf);
                        break;
                    }
                } catch (Throwable ignore) { }
            }
        }

        while (!queue.isEmpty()) {
            long cur = queue.poll();
            int d = distance.get(cur);
            // A leaf at the radius keeps its distance but does not pass one on, which caps every
            // distance at LEAF_DECAY_RADIUS.
            if (d >= LEAF_DECAY_RADIUS) continue;
            int cx = BlockPos.getX(cur), cy = BlockPos.getY(cur), cz = BlockPos.getZ(cur);
            for (int[] dd : NEIGHBOURS_6) {
                long n = BlockPos.asLong(cx + dd[0], cy + dd[1], cz + dd[2]);
                // Distances spread only through component leaves and by faces. The first distance
                // given to a leaf is kept, and because the queue is breadth-first it is the
                // smallest one.
                if (component.contains(n) && !distance.containsKey(n)) {
                    distance.put(n, d + 1);
                    queue.add(n);
                }
            }
        }

        // Each unanchored leaf is read again and kept only if it is still natural
        // leaves.
        Set<BlockPos> out = new HashSet<>();
        for (long leaf : component) {
            if (distance.containsKey(leaf)) continue;
            mutable.set(leaf);
            // Every component leaf was already read from a loaded chunk during growth, so this
            // read skips the chunk check.
            BlockState state = level.getBlockState(mutable);
            if (state.is(BlockTags.LEAVES) && !isPersistent(state)) out.add(BlockPos.of(leaf));
        }
        return out;
    }

    /**
     * Each leaf is checked again just before removal. Block.dropResources drops items as for a
     * natural break, with no player or tool involved. removeBlock with false removes it as a
     * normal, not moving, block change. This must run after the felled logs are gone, for the
     * anchor reason given in findLeavesToDecay.
     */
    public static void decayLeaves(Level level, Set<BlockPos> felledLogs, ServerPlayer player) {
        Set<BlockPos> toDecay = findLeavesToDecay(level, felledLogs);
        for (BlockPos pos : toDecay) {
            BlockState state = level.getBlockState(pos);
            if (!state.is(BlockTags.LEAVES) || isPersistent(state)) continue;

            Block.dropResources(state, level, pos);
            level.removeBlock(pos, false);
        }
    }

    /**
     * Puts saplings back where the felled trunk stood, at the lowest felled log of each x,z
     * column. Spruce, jungle, dark oak and pale oak first try to fill 2x2 squares, and the
     * remaining columns get single saplings except for the square-only species. Nothing happens if
     * no sapling block or item can be found for the log.
     */
    public static void replantSaplings(Level level, ServerPlayer player,
                                       BlockState originLogState, Set<BlockPos> felledLogs) {
        BlockState plant = replantStateFor(originLogState);
        if (plant == null) return;
        Item saplingItem = plant.getBlock().asItem();
        if (saplingItem == Items.AIR) return;

        Map<Column, Integer> lowestPerColumn = new HashMap<>();
        for (BlockPos p : felledLogs) {
            lowestPerColumn.merge(new Column(p.getX(), p.getZ()), p.getY(), Math::min);
        }
        List<Column> columns = new ArrayList<>(lowestPerColumn.keySet());
        // Sorting by x then z makes each column meet its east, south and corner partners as the
        // top-left of a square. For a 2x2 trunk at (0,0) to (1,1), column (0,0) comes first and
        // claims the whole square.
        columns.sort(Comparator.comparingInt(Column::x).thenComparingInt(Column::z));

        String species = speciesOfLog(originLogState);
        // Dark and pale oak only grow from a 2x2 square, so they are never planted singly.
        boolean squareOnly = species.equals("dark_oak") || species.equals("pale_oak");
        boolean big = species.equals("spruce") || species.equals("jungle") || squareOnly;

        Set<Column> used = new HashSet<>();

        // 2x2 trunks get a 2x2 sapling square
        if (big) {
            for (Column c : columns) {
                if (used.contains(c)) continue;
                Column east = new Column(c.x() + 1, c.z());
                Column south = new Column(c.x(), c.z() + 1);
                Column corner = new Column(c.x() + 1, c.z() + 1);
                // All three partner columns must be among the felled logs and not already used by
                // another square.
                if (!lowestPerColumn.containsKey(east) || !lowestPerColumn.containsKey(south)
                        || !lowestPerColumn.containsKey(corner)) continue;
                if (used.contains(east) || used.contains(south) || used.contains(corner)) continue;

                // Each spot uses its own column's lowest y, so a square on uneven ground can span
                // different heights.
                BlockPos[] spots = new BlockPos[] {
                        new BlockPos(c.x(), lowestPerColumn.get(c), c.z()),
                        new BlockPos(east.x(), lowestPerColumn.get(east), east.z()),
                        new BlockPos(south.x(), lowestPerColumn.get(south), south.z()),
                        new BlockPos(corner.x(), lowestPerColumn.get(corner), corner.z())
                };
                boolean ready = true;
                for (BlockPos spot : spots) {
                    try {
                        if (!level.getBlockState(spot).isAir() || !plant.canSurvive(level, spot)) {
                            ready = false;
                            break;
                        }
                    } catch (Throwable ignore) {
                        ready = false;
                        break;
                    }
                }
                // All four spots must be air and able to hold the sapling before any sapling is
                // taken. takeItems takes four at once or none, and a failed square leaves its
                // columns free for the single pass unless the species is square-only.
                if (!ready || !takeItems(player, saplingItem, 4, spots[0])) continue;
                for (BlockPos spot : spots) {
                    // UPDATE_ALL updates neighbours and sends the change to clients.
                    level.setBlock(spot, plant, Block.UPDATE_ALL);
                    // The item-used statistic is raised once per placed sapling, so four times per
                    // square.
                    player.awardStat(Stats.ITEM_USED.get(saplingItem));
                }
                used.add(c);
                used.add(east);
                used.add(south);
                used.add(corner);
            }
        }

        // Single saplings for each column not claimed by a square, each taking one sapling and
        // skipped if the spot is not air or cannot hold it.
        for (Column c : columns) {
            if (used.contains(c)) continue;
            if (squareOnly) continue;
            BlockPos pos = new BlockPos(c.x(), lowestPerColumn.get(c), c.z());
            if (!level.getBlockState(pos).isAir() || !plant.canSurvive(level, pos)) continue;
            if (!takeSeedOrDrop(player, saplingItem, pos)) continue;
            level.setBlock(pos, plant, Block.UPDATE_ALL);
            player.awardStat(Stats.ITEM_USED.get(saplingItem));
        }
    }

    /**
     * Species name of the log from its registry path, as worked out by speciesOf; any failure
     * gives "".
     */
    private static String speciesOfLog(BlockState logState) {
        try {
            Identifier id = BuiltInRegistries.BLOCK.getKey(logState.getBlock());
            if (id == null) return "";
            return speciesOf(id.getPath());
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * The explicit table wins. Otherwise a path ending in "_log" or "_stem" becomes
     * "<species>_sapling" in the log's namespace, so a "maple_log" looks up "maple_sapling" and
     * gives null when no such block is registered. Wood, hyphae and other paths give null.
     */
    private static BlockState replantStateFor(BlockState logState) {
        Block explicit = VANILLA_REPLANT.get(logState.getBlock());
        if (explicit != null) return explicit.defaultBlockState();

        Identifier logId = BuiltInRegistries.BLOCK.getKey(logState.getBlock());
        if (logId == null) return null;
        String path = logId.getPath();
        String species;
        if (path.endsWith("_log")) {
            species = path.substring(0, path.length() - "_log".length());
        } else if (path.endsWith("_stem")) {
            species = path.substring(0, path.length() - "_stem".length());
        } else {
            return null;
        }

        Identifier saplingId = Identifier.fromNamespaceAndPath(
                logId.getNamespace(), species + "_sapling");
        return BuiltInRegistries.BLOCK.getOptional(saplingId)
                .map(Block::defaultBlockState).orElse(null);
    }

    /**
     * Value-equal x,z key, so maps can group positions by vertical column.
     */
    private record Column(int x, int z) { }

    /**
     * Refills harvested crop spots with a fresh default-state crop, working in x, z, y order so
     * seeds are used in a fixed order. Each spot must be air and able to hold the crop, and spots
     * are skipped, not aborted, once seeds run out. Crops with no replant item do nothing.
     */
    public static void replantCrops(Level level, ServerPlayer player,
                                    BlockState originCropState, Set<BlockPos> harvested) {
        Item seedItem = CROP_REPLANT_ITEMS.get(originCropState.getBlock());
        if (seedItem == null) return;

        Block cropBlock = originCropState.getBlock();
        // Attached stems are replaced by the plain stem block, since a fresh stem starts out
        // unattached.
        if (cropBlock == Blocks.ATTACHED_MELON_STEM) cropBlock = Blocks.MELON_STEM;
        if (cropBlock == Blocks.ATTACHED_PUMPKIN_STEM) cropBlock = Blocks.PUMPKIN_STEM;
        BlockState fresh = cropBlock.defaultBlockState();

        Comparator<BlockPos> byXThenZThenY = Comparator
                .comparingInt((BlockPos p) -> p.getX())
                .thenComparingInt(p -> p.getZ())
                .thenComparingInt(p -> p.getY());
        List<BlockPos> ordered = new ArrayList<>(harvested);
        ordered.sort(byXThenZThenY);

        for (BlockPos pos : ordered) {
            if (!level.getBlockState(pos).isAir()) continue;
            if (!fresh.canSurvive(level, pos)) continue;
            if (!takeSeedOrDrop(player, seedItem, pos)) continue;
            level.setBlock(pos, fresh, Block.UPDATE_ALL);
            player.awardStat(Stats.ITEM_USED.get(seedItem));
        }
    }

    private static boolean takeSeedOrDrop(ServerPlayer player, Item item, BlockPos near) {
        return takeItems(player, item, 1, near);
    }

    /**
     * Takes count items from the player, using nearby dropped items when the inventory is short.
     * Creative players with instabuild pay nothing. The check is done in full before anything is
     * taken, so a shortfall returns false with nothing removed. For example, needing 4 with 3 in
     * the inventory and a dropped stack of 5 nearby takes the 3, then 1 from the drop, which is
     * left holding 4.
     */
    static boolean takeItems(ServerPlayer player, Item item, int count, BlockPos near) {
        if (count <= 0) return true;

        if (player.getAbilities().instabuild) return true;
        Inventory inventory = player.getInventory();
        int invTotal = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty() || !s.is(item)) continue;
            invTotal += s.getCount();
            // Counting stops once enough is found; only a shortfall triggers the search for drops.
            if (invTotal >= count) break;
        }
        // fall back to matching item drops lying nearby
        List<ItemEntity> drops = List.of();
        int dropTotal = 0;
        if (invTotal < count) {
            try {
                // The box is the block's cube grown by 8 on each side, a 17-block-wide cube
                // centred on the target position.
                AABB box = new AABB(near).inflate(8.0);
                drops = player.level().getEntitiesOfClass(ItemEntity.class, box,
                        e -> e.isAlive() && !e.getItem().isEmpty() && e.getItem().is(item));
                for (ItemEntity e : drops) {
                    dropTotal += e.getItem().getCount();
                    if (invTotal + dropTotal >= count) break;
                }
            } catch (Throwable ignore) {
                drops = List.of();
            }
        }
        // Both sources together still fall short, so nothing has been taken yet and the call
        // simply fails.
        if (invTotal + dropTotal < count) return false;

        int left = count;
        // Inventory slots are used first, in slot order.
        for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
            ItemStack s = inventory.getItem(i);
            if (s.isEmpty() || !s.is(item)) continue;
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
        }
        // Marks the inventory changed after the stacks were shrunk in place.
        inventory.setChanged();
        for (ItemEntity e : drops) {
            if (left <= 0) break;
            if (!e.isAlive()) continue;
            ItemStack s = e.getItem();
            if (s.isEmpty() || !s.is(item)) continue;
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
            // A drop shrunk to nothing is removed from the world; a partial one gets its stack set
            // again.
            if (s.isEmpty()) e.discard(); else e.setItem(s);
        }
        // True once the full count was taken; false if drops vanished between the count and the
        // take.
        return left <= 0;
    }

    /**
     * Replants one cane only when the caller says the broken origin was the base block and that
     * spot is now air. One sugar cane item is taken from the inventory or nearby drops.
     */
    public static void replantSugarCane(Level level, ServerPlayer player,
                                        BlockPos origin, boolean originWasBase) {
        if (originWasBase && level.getBlockState(origin).isAir()) {
            BlockState fresh = Blocks.SUGAR_CANE.defaultBlockState();
            if (!fresh.canSurvive(level, origin)) return;
            if (!takeSeedOrDrop(player, Items.SUGAR_CANE, origin)) return;
            level.setBlock(origin, fresh, Block.UPDATE_ALL);
            player.awardStat(Stats.ITEM_USED.get(Items.SUGAR_CANE));
            return;
        }
    }

    /**
     * Picks every ripe (age 3) sweet berry bush: it drops 2 or 3 berries, since nextInt(2) adds 0
     * or 1, and sets the bush back to age 1 so it regrows. It also plays the picking sound at a
     * pitch from 0.8 to 1.2. The returned count includes only bushes whose state update succeeded.
     */
    public static int harvestBerryBushes(Level level, Set<BlockPos> bushes) {
        int n = 0;
        for (BlockPos pos : bushes) {
            BlockState s;
            try { s = level.getBlockState(pos); } catch (Throwable ignore) { continue; }
            if (s.getBlock() != Blocks.SWEET_BERRY_BUSH) continue;
            if (!s.hasProperty(BlockStateProperties.AGE_3)
                    || s.getValue(BlockStateProperties.AGE_3) < 3) continue;
            Block.popResource(level, pos, new ItemStack(
                    Items.SWEET_BERRIES, 2 + ThreadLocalRandom.current().nextInt(2)));
            try {
                level.setBlock(pos, s.setValue(BlockStateProperties.AGE_3, 1), Block.UPDATE_ALL);
            } catch (Throwable ignore) {
                continue;
            }
            try {
                level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
                        SoundSource.BLOCKS, 1.0F,
                        0.8F + ThreadLocalRandom.current().nextFloat() * 0.4F);
            } catch (Throwable ignore) { }
            n++;
        }
        return n;
    }

    /**
     * Each vine holding glow berries drops exactly one and has BERRIES set to false. The count
     * covers only vines whose update succeeded.
     */
    public static int harvestGlowBerries(Level level, Set<BlockPos> vines) {
        int n = 0;
        for (BlockPos pos : vines) {
            BlockState s;
            try { s = level.getBlockState(pos); } catch (Throwable ignore) { continue; }
            if (!CaveVines.hasGlowBerries(s)) continue;
            Block.popResource(level, pos, new ItemStack(Items.GLOW_BERRIES, 1));
            try {
                level.setBlock(pos, s.setValue(CaveVines.BERRIES, false), Block.UPDATE_ALL);
            } catch (Throwable ignore) {
                continue;
            }
            try {
                level.playSound(null, pos, SoundEvents.CAVE_VINES_PICK_BERRIES,
                        SoundSource.BLOCKS, 1.0F,
                        0.8F + ThreadLocalRandom.current().nextFloat() * 0.4F);
            } catch (Throwable ignore) { }
            n++;
        }
        return n;
    }

    /**
     * For each empty spot, the first horizontal neighbour that is a jungle log becomes the pod's
     * FACING, so the new cocoa is attached to that log at age 0. Spots with no jungle log beside
     * them are skipped before any beans are taken.
     */
    public static void replantCocoa(Level level, ServerPlayer player, Set<BlockPos> harvested) {
        for (BlockPos pos : sortedHarvest(harvested)) {
            try { if (!level.getBlockState(pos).isAir()) continue; }
            catch (Throwable ignore) { continue; }
            Direction support = null;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                try {
                    if (level.getBlockState(pos.relative(d)).is(BlockTags.JUNGLE_LOGS)) {
                        support = d;
                        break;
                    }
                } catch (Throwable ignore) { }
            }
            if (support == null) continue;
            BlockState fresh = Blocks.COCOA.defaultBlockState()
                    .setValue(BlockStateProperties.AGE_2, 0)
                    .setValue(CocoaBlock.FACING, support);
            if (!fresh.canSurvive(level, pos)) continue;
            if (!takeSeedOrDrop(player, Items.COCOA_BEANS, pos)) continue;
            level.setBlock(pos, fresh, Block.UPDATE_ALL);
            player.awardStat(Stats.ITEM_USED.get(Items.COCOA_BEANS));
        }
    }

    /**
     * Wart is replaced only where soul sand lies directly below, checked before canSurvive and
     * before any wart is taken.
     */
    public static void replantWart(Level level, ServerPlayer player, Set<BlockPos> harvested) {
        BlockState fresh = Blocks.NETHER_WART.defaultBlockState();
        for (BlockPos pos : sortedHarvest(harvested)) {
            try {
                if (!level.getBlockState(pos).isAir()) continue;
                if (!level.getBlockState(pos.below()).is(Blocks.SOUL_SAND)) continue;
            } catch (Throwable ignore) {
                continue;
            }
            if (!fresh.canSurvive(level, pos)) continue;
            if (!takeSeedOrDrop(player, Items.NETHER_WART, pos)) continue;
            level.setBlock(pos, fresh, Block.UPDATE_ALL);
            player.awardStat(Stats.ITEM_USED.get(Items.NETHER_WART));
        }
    }

    /**
     * Puts a chorus flower back in each empty spot that can hold one, taking one chorus flower
     * item per spot.
     */
    public static void replantChorusFlower(Level level, ServerPlayer player,
                                           Set<BlockPos> harvested) {
        BlockState fresh = Blocks.CHORUS_FLOWER.defaultBlockState();
        for (BlockPos pos : sortedHarvest(harvested)) {
            try { if (!level.getBlockState(pos).isAir()) continue; }
            catch (Throwable ignore) { continue; }
            if (!fresh.canSurvive(level, pos)) continue;
            if (!takeSeedOrDrop(player, Items.CHORUS_FLOWER, pos)) continue;
            level.setBlock(pos, fresh, Block.UPDATE_ALL);
            player.awardStat(Stats.ITEM_USED.get(Items.CHORUS_FLOWER));
        }
    }

    /**
     * Sorts by x, then z, then y ascending, so item use is deterministic and lower spots in a
     * column are filled first.
     */
    private static List<BlockPos> sortedHarvest(Set<BlockPos> harvested) {
        List<BlockPos> ordered = new ArrayList<>(harvested);
        ordered.sort(Comparator
                .comparingInt((BlockPos p) -> p.getX())
                .thenComparingInt(p -> p.getZ())
                .thenComparingInt(p -> p.getY()));
        return ordered;
    }

    /**
     * Every offset with each axis in -1..1 except the zero offset, which gives 26 entries.
     */
    private static int[][] build26Neighbours() {
        List<int[]> list = new ArrayList<>(26);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) {
                        list.add(new int[]{dx, dy, dz});
                    }
                }
            }
        }
        return list.toArray(new int[0][]);
    }
}
