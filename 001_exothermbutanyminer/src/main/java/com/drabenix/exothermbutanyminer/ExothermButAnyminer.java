package com.drabenix.exothermbutanyminer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * chains, tunnels and farm harvests started by one broken block. serverTick has to run every
 * server tick, or queued waves, tree work and replants never happen.
 */
public final class ExothermButAnyminer implements ModInitializer {

    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by sample-author CC-BY-ND-4.0";

    private static ExothermButAnyminer instance;

    public static ExothermButAnyminer get() {
        return instance;
    }

    // per world set of block positions mid break so the events dont eat each other.
    // weak keyed, cleans up after itself
    private final Map<Level, Set<BlockPos>> inProgress = new WeakHashMap<>();

    // each players tool as it was when the break started, so
    // a tool that snaps mid break still does its work. read back at onBlockBroken.
    private final Map<ServerPlayer, ItemStack> preBreakTool = new WeakHashMap<>();

    /**
     * the per level set is created on first use.
     */
    private Set<BlockPos> progressSet(Level level) {
        return inProgress.computeIfAbsent(level, k -> new HashSet<>());
    }

    private boolean isInProgress(Level level, BlockPos pos) {
        Set<BlockPos> s = inProgress.get(level);
        return s != null && s.contains(pos);
    }

    // pending chain breaks, drained a few per server tick so a big chain animates
    // across several ticks instead of all at once. tree break and crop harvest
    // queue like this too. weak keyed and self cleaning like inProgress.
    private final Map<Level, List<VeinWaveEntry>> pendingVein = new WeakHashMap<>();
    private final Map<Level, List<PendingTree>> pendingTree = new WeakHashMap<>();
    private final Map<Level, List<PendingFarm>> pendingFarm = new WeakHashMap<>();

    private static final int WAVE_BREAKS_PER_TICK = 5; // animation speed, blocks broken per tick
    private static final double WAVE_MAX_PLAYER_DIST_SQR = 128.0 * 128.0;

    /**
     * selects which replant routine a finished farm entry runs.
     */
    private enum FarmKind {
        CROP, CANE, COCOA, WART, CHORUS_FLOWER
    }

    // queued chain block, broken first so the delayed tree work can wait on the
    // whole canopy. tick is the game time when it goes, the entry also carries the
    // player and tool so a change can be caught.
    private record VeinWaveEntry(BlockPos pos, BlockState state, long tick, ServerPlayer player, Item toolItem,
            int fortune, int silk) {
    }

    // queued tree work, runs once the felled canopy has actually broken
    private record PendingTree(Set<BlockPos> felled, BlockState logState, ServerPlayer player, long tick) {
    }

    // queued farm reset, runs once last tick harvest lands
    private record PendingFarm(Set<BlockPos> harvested, BlockState originState, BlockPos origin,
            boolean originWasBase, FarmKind kind, ServerPlayer player, long tick) {
    }

    // the player the wave was queued for is still in the game and still close
    // enough.
    private static boolean wavePlayerValid(ServerPlayer player, Level level, BlockPos pos) {
        // any exception while checking counts as invalid, and the entry is dropped.
        try {
            if (player.hasDisconnected() || !player.isAlive() || player.isDeadOrDying())
                return false;
            if (player.level() != level)
                return false;
            // measured from the block centre, a limit of 128 blocks, which is 16384 squared.
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= WAVE_MAX_PLAYER_DIST_SQR;
        } catch (Throwable ignore) {
            return false;
        }
    }

    // true if any of these positions still has a chain block waiting to
    // break in pendingVein.
    private boolean waveOverlaps(Level level, Set<BlockPos> positions) {
        // null or empty positions never overlap.
        if (positions == null || positions.isEmpty())
            return false;
        List<VeinWaveEntry> veinForLevel = pendingVein.get(level);
        if (veinForLevel == null || veinForLevel.isEmpty())
            return false;
        for (VeinWaveEntry entry : veinForLevel) {
            if (positions.contains(entry.pos()))
                return true;
        }
        return false;
    }

    @Override
    public void onInitialize() {
        // get() returns null until onInitialize has run.
        instance = this;
        Config.init(FabricLoader.getInstance().getConfigDir());
        Config.load();
        Anyminer.LOGGER.info("[EXOTHERM-BUT-ANYMINER] loaded, break a log, vein, crop, or cane to chain it");
    }

    /**
     * PickupBoost ticks before the wave, so chain breaks in this tick touch a boost that is
     * already updated.
     */
    public void serverTick(MinecraftServer server) {
        PickupBoost.tick();
        tickVeinWave(server);
    }

    // grabs the tool snapshot before anything moves.
    // returns false to cancel the break when the tool would pop, true otherwise.
    public boolean onBlockBreakStarting(Level level, Player player, BlockPos pos, BlockState state,
            BlockEntity blockEntity) {
        // creative and spectator players never chain and are never refused.
        if (player.isCreative() || player.isSpectator())
            return true;
        if (level.isClientSide() || !(player instanceof ServerPlayer sp))
            return true;

        boolean sneaking = sp.isShiftKeyDown();
        boolean chain = Config.shouldChain(sneaking);
        boolean tunnel = Config.shouldTunnel(sneaking);
        boolean chunk = Config.shouldChunk(sneaking);
        if (!chain && !tunnel && !chunk)
            return true;

        // copied before the break, so a tool that breaks on this hit is still known at
        // onBlockBroken. Only taken when some mode is active.
        preBreakTool.put(sp, sp.getMainHandItem().copy());

        // refuse the start if the tool would pop, no cheap break on the last hit.
        ItemStack hand = sp.getMainHandItem();
        if (VeinTrace.ENABLED) {
            VeinTrace.log("start " + state.getBlock().getName().getString()
                    + " tool=" + VeinTrace.tool(hand)
                    + " chain=" + chain + " tunnel=" + tunnel + " chunk=" + chunk);
        }
        // the tool would pop. With max 250, damage 249 and 1 per block, 249 + 1 >= 250 cancels.
        // Only a break that would chain or tunnel is refused, a plain break goes ahead.
        if (hand.isDamageableItem()
                && hand.getDamageValue() + ChainBreaker.damagePerBlock(hand) >= hand.getMaxDamage()) {
            boolean veinLike = (chain || chunk)
                    && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state));
            boolean tunnelLike = tunnel
                    && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                    && !(state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock) && !hand.isEmpty();
            if (veinLike || tunnelLike) {
                if (VeinTrace.ENABLED)
                    VeinTrace.log("start cancelled, tool would pop");
                return false;
            }
        }
        return true;
    }

    private ItemStack consumeTool(ServerPlayer player) {
        // with no snapshot for this player, the item currently in the main hand is used. Removing
        // the snapshot keeps it from being reused by a later break.
        ItemStack snap = preBreakTool.remove(player);
        return snap != null ? snap : player.getMainHandItem();
    }

    public void onBlockBroken(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (player.isCreative() || player.isSpectator())
            return;

        if (level.isClientSide() || !(player instanceof ServerPlayer sp))
            return;
        // positions queued by a wave are marked in progress, so their break passes through here
        // without chaining again.
        if (isInProgress(level, pos))
            return;
        boolean sneaking = sp.isShiftKeyDown();
        boolean canChain = Config.shouldChain(sneaking);
        boolean canTunnel = Config.shouldTunnel(sneaking);
        boolean canChunk = Config.shouldChunk(sneaking);
        if (!canChain && !canTunnel && !canChunk)
            return;

        // saplings and immature crops or upright plants just break, no chaining.
        if (state.getBlock() instanceof net.minecraft.world.level.block.SaplingBlock)
            return;
        // immature crops and upright plants break alone. Only mature ones chain.
        if (ChainBreaker.isCrop(state) && !ChainBreaker.isMatureCrop(state))
            return;
        if (ChainBreaker.isVerticalPlant(state) && !ChainBreaker.isMatureVerticalPlant(state))
            return;

        // multiblocks are manual only.
        if (ChainBreaker.isMultiblock(state))
            return;

        // the snapshot is taken only after the early returns above, on the paths that can chain.
        ItemStack snapshot = consumeTool(sp);

        // crop farm harvest, chains the mature crops then queues a replant once the
        // last one is down.
        if ((canChain || canChunk) && ChainBreaker.isMatureCrop(state)) {
            harvestCrop(level, sp, pos, state, snapshot, canChunk);
            return;
        }

        // sugar cane farm harvest.
        if ((canChain || canChunk) && ChainBreaker.isSugarCane(state)) {
            harvestSugarCane(level, sp, pos, state, snapshot, canChunk);
            return;
        }

        // vertical plant harvest.
        if ((canChain || canChunk) && ChainBreaker.isVerticalPlant(state)) {
            if (!ChainBreaker.isMatureVerticalPlant(state))
                return;
            harvestVerticalPlant(level, sp, pos, state, snapshot, canChunk);
            return;
        }

        boolean isTree = (canChain || canChunk) && ChainBreaker.isLog(state);
        boolean isVein = (canChain || canChunk) && ChainBreaker.isVeinable(state);

        Set<BlockPos> chainFound = Set.of();
        if (isTree || isVein) {
            // bare handed chunk mode punches and skips the leaf only rule.
            boolean punch = canChunk && snapshot.isEmpty();
            // an empty hand outside chunk mode only chains leaves and soft decor. In chunk mode an
            // empty hand uses the punch rule instead of the tool rule.
            if ((snapshot.isEmpty() && !ChainBreaker.isLeaves(state) && !ChainBreaker.isSoftDecor(state) && !canChunk)
                    || (punch ? !ChainBreaker.isPunchable(state) : !ChainBreaker.hasCorrectTool(state, snapshot))) {
                if (VeinTrace.ENABLED)
                    VeinTrace.log("collect skipped tool=" + VeinTrace.tool(snapshot)
                            + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot));
                // wrong tool for the origin, no chain. tunnel can still add blocks.
            } else {
                // the block cap depends on the mode, chunkMaxBlocks for chunk and chainMaxBlocks
                // for chain.
                int max = canChunk ? Config.chunkMaxBlocks : Config.chainMaxBlocks;
                Set<BlockPos> found = isTree
                        ? (canChunk ? ChainBreaker.collectTreeChunk(level, pos, state, max, Config.chunkDepth)
                                : ChainBreaker.collectTreeScaled(level, pos, state, max))
                        : (canChunk ? ChainBreaker.collectVeinChunk(level, pos, state, max, Config.chunkDepth)
                                : ChainBreaker.collectVeinScaled(level, pos, state, max));
                int rawFound = found.size();
                // drop blocks in unloaded chunks, past the world border, or where the
                // player may not build, before they reach destroyBlock.
                found = filterBreakable(level, found, sp);
                // chunk mode clips the already collected set to the chunk depth before the
                // durability cap.
                if (canChunk)
                    found = chunkClip(pos, found);
                int afterBounds = found.size();
                // keep only blocks the tool, or a bare hand when punching, can take
                chainFound = punch ? ChainBreaker.filterByPunch(level, found)
                        : ChainBreaker.filterByTool(level, found, snapshot);
                if (VeinTrace.ENABLED)
                    VeinTrace.log("collect tool=" + VeinTrace.tool(snapshot)
                            + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot)
                            + " raw=" + rawFound + " afterBounds=" + afterBounds
                            + " afterTool=" + chainFound.size() + " chunk=" + canChunk + " punch=" + punch);
            }
        }

        // start from the chain set, add tunnel blocks if tunnel mode is on.
        Set<BlockPos> extra = new HashSet<>(chainFound);

        // tunnel never starts from logs, leaves, block entities or an empty hand. These are the
        // same rules as tunnelLike in onBlockBreakStarting.
        if (canTunnel && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                && !(state.getBlock() instanceof net.minecraft.world.level.block.EntityBlock)
                && !snapshot.isEmpty()) {
            Set<BlockPos> tunnel = ChainBreaker.collectTunnel(level, pos, sp, snapshot);
            extra.addAll(filterBreakable(level, tunnel, sp));
        }

        if (extra.isEmpty()) {
            if (VeinTrace.ENABLED)
                VeinTrace.log("broken " + state.getBlock().getName().getString()
                        + " tool=" + VeinTrace.tool(snapshot)
                        + " tree=" + isTree + " vein=" + isVein
                        + " found=" + chainFound.size() + " extra=0, no chain");
            return;
        }

        // sort the blocks into wave order around the origin.
        List<BlockPos> ordered = new ArrayList<>(extra);
        // sorting first means the durability cap is applied to a list already in wave order.
        ordered.sort(ChainBreaker.waveOrder(pos, canChunk));

        // cap to what the tool's durability allows
        int preTrim = ordered.size();
        // may return fewer blocks than it was given, or none.
        ordered = ChainBreaker.limitByDurability(ordered, snapshot, level);

        if (VeinTrace.ENABLED)
            VeinTrace.log("broken " + state.getBlock().getName().getString()
                    + " tool=" + VeinTrace.tool(snapshot)
                    + " tree=" + isTree + " vein=" + isVein
                    + " found=" + chainFound.size() + " extra=" + extra.size()
                    + " preTrim=" + preTrim + " queued=" + ordered.size());

        // the durability cap can empty the list, and then nothing is queued.
        if (ordered.isEmpty())
            return;

        // break the chain over a few ticks, not all at once. queued blocks are marked
        // in progress, so their own break event passes through.
        queueWave(level, pos, sp, snapshot, ordered);

        // trace only, log blocks still touching the chain that were left out.
        if (VeinTrace.ENABLED && (isTree || isVein)) {
            Set<BlockPos> chained = new HashSet<>(ordered);
            chained.add(pos);
            List<BlockPos> leftovers = ChainBreaker.findAdjacentUnchained(level, chained, pos, state);
            if (!leftovers.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (BlockPos p : leftovers)
                    sb.append(VeinTrace.pos(p)).append(' ');
                VeinTrace.log("unchained=" + leftovers.size() + " at " + sb.toString().trim());
            }
        }

        // tree work waits for the whole canopy to break, so leaf decay and replant
        // run on blocks that are actually gone. felled = origin trunk plus the
        // chained canopy.
        if (isTree && !ordered.isEmpty()) {
            // felled includes the origin, which is already broken and never in pendingVein, so it
            // doesn't delay the tree work.
            Set<BlockPos> felled = new HashSet<>(ordered.size() + 1);
            felled.add(pos);
            felled.addAll(ordered);
            // the tree work is timed just after the last wave slot. 23 queued blocks sit at slots
            // now..now+4 (i / 5), so treeTick is now+5. Other chains in the same level share the 5
            // per tick budget, so this tick can come early, and waveOverlaps holds the work back
            // until then.
            long treeTick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1L;
            pendingTree.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new PendingTree(new HashSet<>(felled), state, sp, treeTick));
        }
    }

    private void queueWave(Level level, BlockPos origin, ServerPlayer sp, ItemStack tool,
            List<BlockPos> ordered) {
        // positions are marked before any entry is queued, so the break event fired for each of
        // them by destroyBlock returns early in onBlockBroken.
        progressSet(level).addAll(ordered);
        PickupBoost.extend(sp);
        // tell the pickup boost where the chain is coming from.
        PickupBoost.noteChain(sp, origin, ordered);
        long now = level.getGameTime();
        List<VeinWaveEntry> list = pendingVein.computeIfAbsent(level, k -> new ArrayList<>());
        // a null toolItem means the wave was queued bare handed. sameTool then requires the hand
        // to still be empty.
        Item toolItem = tool.isEmpty() ? null : tool.getItem();
        // fortune and silk are fixed at queue time. sameTool drops an entry when the hand's levels
        // differ.
        int fortune = tool.isEmpty() ? 0 : ChainBreaker.fortuneLevel(level, tool);
        int silk = tool.isEmpty() ? 0 : ChainBreaker.silkLevel(level, tool);
        for (int i = 0; i < ordered.size(); i++) {
            BlockPos p = ordered.get(i);
            BlockState st;
            try {
                // a position whose state can't be read is left out of the wave but stays marked in
                // progress.
                st = level.getBlockState(p);
            } catch (Throwable ignore) {
                continue;
            }
            // five entries share each tick. i = 0..4 go at now, i = 5..9 at now+1, and so on.
            long tick = now + (i / WAVE_BREAKS_PER_TICK);
            // immutable copy, so a mutable position passed in can't shift the queued entry.
            list.add(new VeinWaveEntry(p.immutable(), st, tick, sp, toolItem, fortune, silk));
        }
    }

    /**
     * an entry may break only while the player still holds the same item, with the same fortune
     * and silk levels, and without it being one hit from breaking.
     */
    private static boolean sameTool(Level level, VeinWaveEntry entry) {
        ServerPlayer player = entry.player();
        Item expected = entry.toolItem();
        try {
            ItemStack hand = player.getMainHandItem();
            if (expected == null)
                return hand.isEmpty();

            if (hand.isEmpty() || hand.getItem() != expected) {
                if (VeinTrace.ENABLED)
                    VeinTrace.log("wave drop, hand swapped to " + VeinTrace.tool(hand));
                return false;
            }
            // the same pop check as at break start, so a wave stops before the tool's last point
            // of durability.
            if (hand.isDamageableItem()
                    && hand.getDamageValue() + ChainBreaker.damagePerBlock(hand) >= hand.getMaxDamage()) {
                if (VeinTrace.ENABLED)
                    VeinTrace.log("wave drop, tool almost broken " + VeinTrace.tool(hand));

                return false;
            }
            return ChainBreaker.fortuneLevel(level, hand) == entry.fortune()
                    && ChainBreaker.silkLevel(level, hand) == entry.silk();
        } catch (Throwable ignore) {
            return false; // fail on the safe side
        }
    }

    // crop harvest, break the chain of mature crops and queue a replant for
    // when the last one lands.
    private void harvestCrop(Level level, ServerPlayer sp, BlockPos origin, BlockState originState,
            ItemStack tool, boolean chunkHarvest) {
        Set<BlockPos> extra = filterBreakable(level,
                chunkHarvest
                        ? ChainBreaker.collectCropScaled(level, origin, originState, Config.chunkMaxBlocks)
                        : ChainBreaker.collectCrop(level, origin, originState), sp);
        if (chunkHarvest)
            extra = chunkClip(origin, extra);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunkHarvest));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        // harvested includes the origin, since the origin also needs replanting.
        Set<BlockPos> harvested = new HashSet<>(ordered.size() + 1);
        harvested.add(origin);
        harvested.addAll(ordered);
        if (VeinTrace.ENABLED)
            VeinTrace.log("farm crop harvested=" + harvested.size() + " tool=" + VeinTrace.tool(tool));
        if (!ordered.isEmpty())
            queueWave(level, origin, sp, tool, ordered);
        // queued even when nothing beyond the origin chained, then due at now+1. The origin crop
        // still gets its replant.
        long farmTick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1L;
        pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                .add(new PendingFarm(harvested, originState, origin, false, FarmKind.CROP, sp, farmTick));
    }

    // sugar cane harvest. whether the struck block was the bottom piece is noted
    // now, that tells replant if a fresh stalk has to be placed.
    private void harvestSugarCane(Level level, ServerPlayer sp, BlockPos origin, BlockState originState,
            ItemStack tool, boolean chunkHarvest) {
        boolean originWasBase;
        try {
            // the origin was the bottom piece when the block below is not sugar cane. If the check
            // throws, it counts as not bottom and no replant is queued.
            originWasBase = !ChainBreaker.isSugarCane(level.getBlockState(origin.below()));
        } catch (Throwable ignore) {
            originWasBase = false;
        }
        Set<BlockPos> extra = filterBreakable(level,
                chunkHarvest
                        ? ChainBreaker.collectSugarCaneScaled(level, origin, originState, Config.chunkMaxBlocks)
                        : ChainBreaker.collectSugarCane(level, origin, originState), sp);
        if (chunkHarvest)
            extra = chunkClip(origin, extra);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunkHarvest));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        if (VeinTrace.ENABLED)
            VeinTrace.log("farm cane extra=" + extra.size() + " queued=" + ordered.size()
                    + " tool=" + VeinTrace.tool(tool));
        if (!ordered.isEmpty())
            queueWave(level, origin, sp, tool, ordered);
        // only a broken bottom piece needs a replant.
        if (!originWasBase)
            return;
        long farmTick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1L;
        pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                .add(new PendingFarm(new HashSet<>(ordered), originState, origin.immutable(),
                        true, FarmKind.CANE, sp, farmTick));
    }

    // vertical plant harvest, berry bushes and glow berry vines get picked,
    // the rest is chained and queued for replant where it applies.
    private void harvestVerticalPlant(Level level, ServerPlayer sp, BlockPos origin, BlockState originState,
            ItemStack tool, boolean chunkHarvest) {
        // sweet berry bushes are picked, not broken
        if (originState
                .getBlock() == net.minecraft.world.level.block.Blocks.SWEET_BERRY_BUSH) {
            Set<BlockPos> extra = filterBreakable(level,
                    chunkHarvest
                            ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState,
                                    Config.chunkMaxBlocks)
                            : ChainBreaker.collectVerticalPlant(level, origin, originState),
                    sp);
            if (chunkHarvest)
                extra = chunkClip(origin, extra);
            Set<BlockPos> bushes = new HashSet<>(extra.size() + 1);
            bushes.add(origin);
            bushes.addAll(extra);
            // berries are picked right away, not queued in the wave, and no replant is queued
            // because the bushes stay.
            int picked = ChainBreaker.harvestBerryBushes(level, bushes);
            if (VeinTrace.ENABLED)
                VeinTrace.log("farm berries bushes=" + bushes.size() + " picked=" + picked);
            if (picked > 0) {
                PickupBoost.extend(sp);
                PickupBoost.noteChain(sp, origin, new ArrayList<>(bushes));
            }
            return;
        }
        // cave vines carrying glow berries are picked too
        if ((originState.getBlock() == net.minecraft.world.level.block.Blocks.CAVE_VINES
                || originState
                        .getBlock() == net.minecraft.world.level.block.Blocks.CAVE_VINES_PLANT)
                && net.minecraft.world.level.block.CaveVines.hasGlowBerries(originState)) {
            Set<BlockPos> extra = filterBreakable(level,
                    chunkHarvest
                            ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState,
                                    Config.chunkMaxBlocks)
                            : ChainBreaker.collectVerticalPlant(level, origin, originState),
                    sp);
            if (chunkHarvest)
                extra = chunkClip(origin, extra);
            Set<BlockPos> vines = new HashSet<>(extra.size() + 1);
            vines.add(origin);
            vines.addAll(extra);
            // glow berries are picked right away like berry bushes, with no wave and no replant.
            int picked = ChainBreaker.harvestGlowBerries(level, vines);
            if (VeinTrace.ENABLED)
                VeinTrace.log("farm glow vines=" + vines.size() + " picked=" + picked);
            if (picked > 0) {
                PickupBoost.extend(sp);
                PickupBoost.noteChain(sp, origin, new ArrayList<>(vines));
            }
            return;
        }
        Set<BlockPos> extra = filterBreakable(level,
                chunkHarvest
                        ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState, Config.chunkMaxBlocks)
                        : ChainBreaker.collectVerticalPlant(level, origin, originState), sp);
        if (chunkHarvest)
            extra = chunkClip(origin, extra);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunkHarvest));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        if (!ordered.isEmpty())
            queueWave(level, origin, sp, tool, ordered);
        // any other vertical plant gets kind null. It is chained, but nothing is queued for
        // replant.
        FarmKind kind = originState.getBlock() == net.minecraft.world.level.block.Blocks.COCOA ? FarmKind.COCOA
                : originState.getBlock() == net.minecraft.world.level.block.Blocks.NETHER_WART ? FarmKind.WART
                        : originState.getBlock() == net.minecraft.world.level.block.Blocks.CHORUS_FLOWER
                                ? FarmKind.CHORUS_FLOWER
                                : null;
        if (kind != null) {
            Set<BlockPos> harvested = new HashSet<>(ordered.size() + 1);
            harvested.add(origin);
            harvested.addAll(ordered);
            long farmTick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1L;
            pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new PendingFarm(harvested, originState, origin.immutable(), false, kind, sp, farmTick));
        }
    }

    private void tickVeinWave(MinecraftServer server) {
        // fast exit while all three queues are empty. Emptied levels are removed below so this
        // stays true.
        if (pendingVein.isEmpty() && pendingTree.isEmpty() && pendingFarm.isEmpty())
            return;

        Iterator<Map.Entry<Level, List<VeinWaveEntry>>> veinIt = pendingVein.entrySet().iterator();
        while (veinIt.hasNext()) {
            Map.Entry<Level, List<VeinWaveEntry>> e = veinIt.next();
            // levels whose key has been collected no longer show up here, since all the queues are
            // weak keyed.
            Level level = e.getKey();
            List<VeinWaveEntry> list = e.getValue();
            long now = level.getGameTime();

            int budget = WAVE_BREAKS_PER_TICK;
            int broke = 0, failedBreak = 0, dropped = 0, skipped = 0;

            // iterate over a copy because entries are removed from list inside the loop.
            List<VeinWaveEntry> due = new ArrayList<>(list);
            for (VeinWaveEntry entry : due) {
                // continue, not break. Entries are in insertion order, not tick order, so a later
                // entry may already be due.
                if (now < entry.tick())
                    continue;
                // only due entries reach the budget, and only a destroyBlock attempt spends it.
                // Dropped or skipped entries don't count toward the 5.
                if (budget <= 0)
                    break;

                try {
                    if (!level.hasChunkAt(entry.pos())) {
                        list.remove(entry);
                        Set<BlockPos> set = inProgress.get(level);
                        if (set != null)
                            set.remove(entry.pos());
                        continue;
                    }

                    if (!wavePlayerValid(entry.player(), level, entry.pos())
                            || !sameTool(level, entry)) {
                        list.remove(entry);
                        Set<BlockPos> set = inProgress.get(level);
                        if (set != null)
                            set.remove(entry.pos());
                        dropped++;
                        continue;
                    }
                } catch (Throwable ignore) {
                    list.remove(entry);
                    Set<BlockPos> set = inProgress.get(level);
                    if (set != null)
                        set.remove(entry.pos());
                }

                // block already gone or changed, not our break, skip. a changed block still
                // frees the tracking spot.
                BlockState current;
                try {
                    current = level.getBlockState(entry.pos());
                } catch (Throwable ignore) {
                    list.remove(entry);
                    continue;
                }
                // only the block type is compared, not the full state, so a block whose properties
                // changed since queueing still breaks.
                if (current.isAir() || current.getBlock() != entry.state().getBlock()) {
                    Set<BlockPos> set = inProgress.get(level);
                    if (set != null)
                        set.remove(entry.pos());
                    list.remove(entry);
                    skipped++;
                    continue;
                }

                // break as the player, the position is still marked in progress so our
                // own handler passes it through without re chaining.
                boolean ok = entry.player().gameMode.destroyBlock(entry.pos());
                // at most six failed breaks are logged per level per tick.
                if (!ok && VeinTrace.ENABLED && failedBreak < 6) {
                    VeinTrace.log("wave destroyBlock false at " + VeinTrace.pos(entry.pos())
                            + " " + current.getBlock().getName().getString()
                            + " tool=" + VeinTrace.tool(entry.player().getMainHandItem()));
                }
                if (ok) {
                    broke++;
                    try {
                        SoundType sound = entry.state().getSoundType();
                        level.playSound(null, entry.pos(), sound.getBreakSound(), SoundSource.BLOCKS,
                                sound.getVolume(), sound.getPitch());
                    } catch (Throwable ignore) {
                        // sound is cosmetic only
                    }
                    // each chain block broken here pings the pickup boost.
                    PickupBoost.touchdown(entry.player());
                } else {
                    failedBreak++;
                }

                // inProgress is cleared only after destroyBlock returns. Cleared any earlier, the
                // break event for this position would no longer be marked in progress and would
                // start a new chain of its own.
                Set<BlockPos> set = inProgress.get(level);
                if (set != null)
                    set.remove(entry.pos());
                list.remove(entry);
                // a failed destroyBlock still spends budget and leaves the queue. It is not
                // retried.
                budget--;
            }

            if (VeinTrace.ENABLED
                    && (broke + failedBreak + dropped + skipped) > 0) {
                VeinTrace.log("wave tick broke=" + broke + " failedBreak=" + failedBreak
                        + " dropped=" + dropped + " skipped=" + skipped
                        + " hand=" + VeinTrace.tool(list.isEmpty() ? null : list.get(0).player().getMainHandItem()));
            }

            // dropping an emptied level keeps the fast exit in tickVeinWave valid.
            if (list.isEmpty())
                veinIt.remove();
        }

        // tree work, fires once none of the felled blocks is still queued in the
        // chain wave.
        Iterator<Map.Entry<Level, List<PendingTree>>> treeIt = pendingTree.entrySet().iterator();
        while (treeIt.hasNext()) {
            Map.Entry<Level, List<PendingTree>> e = treeIt.next();
            Level level = e.getKey();
            List<PendingTree> list = e.getValue();
            long now = level.getGameTime();

            List<PendingTree> dueTree = new ArrayList<>(list);
            for (PendingTree t : dueTree) {
                if (now < t.tick())
                    continue;
                // pendingVein is drained above in this same tick, so blocks broken this tick no
                // longer count as overlapping.
                if (waveOverlaps(level, t.felled()))
                    continue; // canopy still breaking, just wait

                // removed before the player check, so tree work for a gone or far away player is
                // dropped, not retried.
                list.remove(t);
                // felled is a HashSet, so the anchor is whichever felled block the set yields
                // first. It is only used for the player distance check.
                BlockPos anchor = t.felled().stream().findFirst().orElse(null);
                if (anchor == null || !wavePlayerValid(t.player(), level, anchor)) {
                    if (VeinTrace.ENABLED)
                        VeinTrace.log("tree done skipped, player gone");
                    continue;
                }

                if (Config.leafDecayEnabled) {
                    if (VeinTrace.ENABLED)
                        VeinTrace.log("tree done felled=" + t.felled().size());
                    ChainBreaker.decayLeaves(level, t.felled(), t.player());
                } else if (VeinTrace.ENABLED) {
                    VeinTrace.log("tree done felled=" + t.felled().size() + " decay off");
                }

                if (Config.autoReplantEnabled) {
                    ChainBreaker.replantSaplings(level, t.player(), t.logState(), t.felled());
                }
            }

            if (list.isEmpty())
                treeIt.remove();
        }
        // farm replant runs last, once none of the harvested blocks is still queued
        // in the chain wave.
        Iterator<Map.Entry<Level, List<PendingFarm>>> farmIt = pendingFarm.entrySet().iterator();
        while (farmIt.hasNext()) {
            Map.Entry<Level, List<PendingFarm>> e = farmIt.next();
            Level level = e.getKey();
            List<PendingFarm> list = e.getValue();
            long now = level.getGameTime();

            List<PendingFarm> dueFarm = new ArrayList<>(list);
            for (PendingFarm f : dueFarm) {
                if (now < f.tick())
                    continue;
                if (waveOverlaps(level, f.harvested()))
                    continue;

                // same as tree work, a farm entry whose player is no longer valid is discarded.
                list.remove(f);
                if (!wavePlayerValid(f.player(), level, f.origin()))
                    continue;

                if (VeinTrace.ENABLED)
                    VeinTrace.log("farm done kind=" + f.kind() + " harvested=" + f.harvested().size());
                if (Config.autoReplantEnabled) {
                    switch (f.kind()) {
                        case CROP:
                            ChainBreaker.replantCrops(level, f.player(), f.originState(), f.harvested());
                            break;
                        case CANE:
                            ChainBreaker.replantSugarCane(level, f.player(), f.origin(), f.originWasBase());
                            break;
                        case COCOA:
                            ChainBreaker.replantCocoa(level, f.player(), f.harvested());
                            break;
                        case WART:
                            ChainBreaker.replantWart(level, f.player(), f.harvested());
                            break;
                        case CHORUS_FLOWER:
                            ChainBreaker.replantChorusFlower(level, f.player(), f.harvested());
                            break;
                    }
                }
            }

            if (list.isEmpty())
                farmIt.remove();
        }
    }

    // keeps positions in loaded chunks and inside the world border, and none at all
    // when the player may not build.
    private Set<BlockPos> filterBreakable(Level level, Set<BlockPos> extra, ServerPlayer player) {
        Set<BlockPos> out = new HashSet<>();
        boolean mayBuild;
        try {
            mayBuild = player.mayBuild();
        } catch (Throwable ignore) {
            mayBuild = true;
        }
        // the build permission check only applies on a ServerLevel. If mayBuild throws, the player
        // counts as allowed to build.
        boolean isServer = level instanceof ServerLevel;
        for (BlockPos p : extra) {
            try {
                if (!level.hasChunkAt(p))
                    continue;
                if (!level.getWorldBorder().isWithinBounds(p))
                    continue;
            } catch (Throwable ignore) {
                // check failed, the position just passes.
            }
            // a player who may not build gets an empty set, with no positions at all.
            if (isServer && !mayBuild)
                continue;
            out.add(p);
        }
        return out;
    }

    private static Set<BlockPos> chunkClip(BlockPos origin, Set<BlockPos> in) {
        return ChainBreaker.clipChunkDepth(origin, in, Config.chunkDepth);
    }
}
