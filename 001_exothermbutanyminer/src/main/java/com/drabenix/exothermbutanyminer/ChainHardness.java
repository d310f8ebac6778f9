package com.drabenix.exothermbutanyminer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Computes the combined break time (in ticks) of a block and every block the
 * chain, tunnel or chunk miner would take with it.
 *
 * {@link #COMPUTING} is checked at the entry point, so calls made while the
 * chain is being walked return {@code -1.0f} (unknown) instead of starting
 * another search.
 */
public final class ChainHardness {
    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by blockwright CC-BY-ND-4.0";

    /**
     * Per-thread flag, so a computation running on one thread never short-circuits calls on
     * another.
     */
    private static final ThreadLocal<Boolean> COMPUTING = ThreadLocal.withInitial(() -> false);

    private record CacheEntry(long gameTime, UUID player, float ticks) {}

    /**
     * Weak keys let unloaded levels be dropped. An entry is only reused within the game tick it
     * was computed in, for the player it was computed for. Synchronized, as the client and server
     * threads both call in.
     */
    private static final Map<Level, Map<BlockPos, CacheEntry>> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ChainHardness() {}

    /** True while {@link #combinedChainTicks} is walking the chain. */
    public static boolean isComputing() {
        return COMPUTING.get();
    }

    /**
     * Sum of predicted break times for the origin and every block in the chain.
     * Returns {@code -1.0f} if no chain exists or computation is already in
     * progress on this thread.
     */
    public static float combinedChainTicks(Level level, BlockPos origin, BlockState originState, Player player) {
        if (COMPUTING.get()) return -1.0f;

        Map<BlockPos, CacheEntry> perLevel = CACHE.computeIfAbsent(level, l -> new HashMap<>());
        long now = level.getGameTime();
        CacheEntry cached = perLevel.get(origin);
        // Only hits for the same game tick and player. A cached -1.0f is returned as well, so
        // negative results are not recomputed.
        if (cached != null && cached.gameTime() == now
                && cached.player().equals(player.getUUID())) return cached.ticks();

        // Past 512 positions, entries from earlier ticks are pruned. Current-tick entries stay, so
        // the map can still grow within one tick.
        if (perLevel.size() > 512) {
            perLevel.entrySet().removeIf(e -> e.getValue().gameTime() != now);
        }

        // Plants, crops and multiblocks never get a combined time, whatever mode is active.
        if (ChainBreaker.isMatureCrop(originState) || ChainBreaker.isVerticalPlant(originState)
                || ChainBreaker.isSugarCane(originState) || ChainBreaker.isCrop(originState)) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1.0f));
            return -1.0f;
        }

        if (ChainBreaker.isMultiblock(originState)) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1.0f));
            return -1.0f;
        }

        // A set, so a position found by more than one mode is counted once.
        Set<BlockPos> extra = new HashSet<>();

        boolean sneaking = player.isShiftKeyDown();
        boolean chainEligible = Config.shouldChain(sneaking)
                && !player.getMainHandItem().isEmpty()
                && ChainBreaker.hasCorrectTool(originState, player.getMainHandItem())
                && (ChainBreaker.isLog(originState) || ChainBreaker.isVeinable(originState));

        boolean tunnelEligible = Config.shouldTunnel(sneaking)
                && !ChainBreaker.isLog(originState)
                && !ChainBreaker.isLeaves(originState)
                && !(originState.getBlock() instanceof EntityBlock);

        boolean chunkEligible = Config.shouldChunk(sneaking)
                && (ChainBreaker.isLog(originState) || ChainBreaker.isVeinable(originState))
                && (player.getMainHandItem().isEmpty()
                        ? ChainBreaker.isPunchable(originState)
                        : ChainBreaker.hasCorrectTool(originState, player.getMainHandItem()));

        // With hardnessScalingEnabled off, nothing is collected here and the method ends with
        // -1.0f.
        if (chainEligible && Config.hardnessScalingEnabled) {
            Set<BlockPos> found = ChainBreaker.isLog(originState)
                    ? ChainBreaker.collectTree(level, origin, originState)
                    : ChainBreaker.collectVein(level, origin, originState);
            found = filterLoaded(level, found);
            extra.addAll(ChainBreaker.filterByTool(level, found, player.getMainHandItem()));
        }
        // Unlike chain and chunk, tunnel is only counted with something in the main hand.
        if (tunnelEligible && Config.hardnessScalingEnabled && !player.getMainHandItem().isEmpty()) {
            Set<BlockPos> found = ChainBreaker.collectTunnel(level, origin, player);
            extra.addAll(filterLoaded(level, found));
        }
        if (chunkEligible && Config.hardnessScalingEnabled) {
            boolean punch = player.getMainHandItem().isEmpty();
            Set<BlockPos> found = ChainBreaker.isLog(originState)
                    ? ChainBreaker.collectTreeChunk(level, origin, originState,
                            Config.chunkMaxBlocks, Config.chunkDepth)
                    : ChainBreaker.collectVeinChunk(level, origin, originState,
                            Config.chunkMaxBlocks, Config.chunkDepth);
            found = ChainBreaker.clipChunkDepth(origin, filterLoaded(level, found), Config.chunkDepth);
            extra.addAll(punch
                    ? ChainBreaker.filterByPunch(level, found)
                    : ChainBreaker.filterByTool(level, found, player.getMainHandItem()));
        }

        if (extra.isEmpty()) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1.0f));
            return -1.0f;
        }

        // Break order from waveOrder, then capped by the tool's remaining durability
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunkEligible));
        // An empty list after the durability cap is treated the same as no chain.
        ordered = ChainBreaker.limitByDurability(ordered, player.getMainHandItem(), level);
        if (ordered.isEmpty()) {
            perLevel.put(origin, new CacheEntry(now, player.getUUID(), -1.0f));
            return -1.0f;
        }

        // getDestroyProgress can lead back into this method. The flag makes those inner calls
        // return -1.0f instead of starting a nested walk. The finally clears the flag even if a
        // call throws.
        COMPUTING.set(true);
        float total = 0.0f;
        try {
            float originPerTick = level.getBlockState(origin).getDestroyProgress(player, level, origin);
            // Progress per tick becomes whole ticks, at least 1. For example, 0.3 gives ceil(3.33)
            // = 4 ticks. Zero or negative progress counts as 1 tick.
            total += (originPerTick > 0f) ? Math.max(1f, (float) Math.ceil(1.0 / originPerTick)) : 1f;
            for (BlockPos p : ordered) {
                float perTick = level.getBlockState(p).getDestroyProgress(player, level, p);
                total += (perTick > 0f) ? Math.max(1f, (float) Math.ceil(1.0 / perTick)) : 1f;
            }
        } finally {
            COMPUTING.set(false);
        }

        perLevel.put(origin, new CacheEntry(now, player.getUUID(), total));
        return total;
    }

    /**
     * Keeps positions in loaded chunks inside the world border. If either check throws, the
     * position is kept.
     */
    private static Set<BlockPos> filterLoaded(Level level, Set<BlockPos> in) {
        Set<BlockPos> out = new HashSet<>();
        for (BlockPos p : in) {
            try {
                if (!level.hasChunkAt(p)) continue;
                if (!level.getWorldBorder().isWithinBounds(p)) continue;
            } catch (Throwable ignored) {}
            out.add(p);
        }
        return out;
    }
}
