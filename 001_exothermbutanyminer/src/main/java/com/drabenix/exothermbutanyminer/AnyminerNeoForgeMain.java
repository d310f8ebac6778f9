/*
 * Turns one survival block break into many. When a player breaks a log, veinable block, mature
 * crop, cane or vertical plant, the vanilla break is cancelled and the first block is broken
 * through the player's game mode. Further positions are then collected through ChainBreaker and
 * queued. A server-tick handler breaks the queue at most five per level per tick. Once a tree's or
 * farm's positions have left the queue, it runs leaf decay and replanting. Weak maps keyed by
 * Level hold the recursion guard and the three pending queues, and a per-player tool snapshot
 * carries the pre-break tool from onBreak to onBlockBroken.
 */
package com.drabenix.exothermbutanyminer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// NeoForge entry. break a log, vein, crop or cane and the rest of it chains, with leaf decay and replant on top.
@Mod("exothermbutanyminer")
public final class AnyminerNeoForgeMain {

    private static final String EXOTHERM_DRABENIX =
            "exothermbutanyminer by example-author CC-BY-ND-4.0";

    // recursion guard per level. destroyBlock fires BreakBlockEvent again for our own breaks.
    private final Map<Level, Set<BlockPos>> inProgress = new WeakHashMap<>();
    // copy of the main hand taken before the first break, read back by onBlockBroken.
    private final Map<ServerPlayer, ItemStack> preBreakTool = new WeakHashMap<>();

    /**
     * Creates the level's guard set on first use, so callers that add positions always get a
     * non-null set. Readers use isInProgress or inProgress.get instead, so a lookup never
     * allocates an empty set.
     */
    private Set<BlockPos> progressSet(Level level) {
        return inProgress.computeIfAbsent(level, k -> new HashSet<>());
    }

    /**
     * True only when the level already has a guard set holding this position. A level with no set
     * yet counts as not in progress. BlockPos equality is by coordinates, so a mutable and an
     * immutable position at the same spot match.
     */
    private boolean isInProgress(Level level, BlockPos pos) {
        Set<BlockPos> s = inProgress.get(level);
        return s != null && s.contains(pos);
    }

    // chained blocks are queued and broken a few per tick.

    // 5 blocks a game tick. anything past that waits, one vein cannot choke the tick.
    private static final int WAVE_BREAKS_PER_TICK = 5;
    // pause waves for a player too far away from the block.
    private static final double WAVE_MAX_PLAYER_DIST_SQR = 16384.0;

    /**
     * Queued single-block breaks per level, in queue order. Each entry carries the first game tick
     * at which it may break. tickVeinWave removes entries as they break, fail, are skipped or are
     * dropped, and removes the level's map entry once its list is empty.
     */
    private final Map<Level, List<VeinWaveEntry>> pendingVein = new WeakHashMap<>();
    /**
     * Felled trees awaiting leaf decay and replanting. An entry is handled once its tick has
     * passed and none of its positions is still in pendingVein for that level.
     */
    private final Map<Level, List<PendingTree>> pendingTree = new WeakHashMap<>();
    /**
     * Farm harvests awaiting replanting, held back by the same due-tick and overlap rules as
     * pendingTree.
     */
    private final Map<Level, List<PendingFarm>> pendingFarm = new WeakHashMap<>();

    /**
     * Selects which ChainBreaker replant method tickVeinWave calls for a finished PendingFarm.
     * CANE uses the origin and originWasBase; the other kinds pass the harvested set.
     */
    private enum FarmKind { CROP, CANE, COCOA, WART, CHORUS_FLOWER }

    /**
     * One queued break. It records the block captured at queue time (only its Block is compared
     * later, not the full state), the first tick it may run, the acting player, and the tool item
     * with its fortune and silk levels as read then. sameTool compares these against the hand at
     * break time. A null toolItem means the chain was started bare-handed.
     */
    private record VeinWaveEntry(BlockPos pos, BlockState state, long tick, ServerPlayer player, Item toolItem, int fortune, int silk) {}
    /**
     * felled always contains the origin log. logState is the origin's state and is passed to
     * replantSaplings.
     */
    private record PendingTree(Set<BlockPos> felled, BlockState logState, ServerPlayer player, long tick) {}
    /**
     * harvested may leave out the origin, since the cane path stores only the queued positions.
     * originWasBase is true only on the cane path, where it means the broken cane had no cane
     * below it.
     */
    private record PendingFarm(Set<BlockPos> harvested, BlockState originState, BlockPos origin, boolean originWasBase, FarmKind kind, ServerPlayer player, long tick) {}

    /**
     * Gate used before every queued break and before tree and farm follow-ups. The player must be
     * connected, alive, in the same level object, and within 128 blocks of the block centre (128
     * squared is 16384). Example: a player 100 blocks from the centre along one axis gives 10000
     * and passes, while 130 blocks gives 16900 and fails. Any exception during the checks counts
     * as invalid.
     */
    private static boolean wavePlayerValid(ServerPlayer player, Level level, BlockPos pos) {
        try {
            if (player.hasDisconnected() || !player.isAlive() || player.isDeadOrDying()) return false;
            if (player.level() != level) return false;
            return player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= WAVE_MAX_PLAYER_DIST_SQR;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Tells whether any queued break in this level, from any player, sits at one of the given
     * positions. tickVeinWave uses it to hold a tree or farm follow-up until all of its positions
     * have left the queue. A null or empty set, or a level with no queue, gives false, so a
     * follow-up with nothing queued runs as soon as its tick is due. The scan is linear over the
     * whole queue of the level.
     */
    private boolean waveOverlaps(Level level, Set<BlockPos> positions) {
        if (positions == null || positions.isEmpty()) return false;
        List<VeinWaveEntry> veinForLevel = pendingVein.get(level);
        if (veinForLevel == null || veinForLevel.isEmpty()) return false;
        for (VeinWaveEntry entry : veinForLevel) {
            if (positions.contains(entry.pos())) return true;
        }
        return false;
    }

    /**
     * Loads the config from the config directory before any listener is registered, so handlers
     * see loaded values from their first event. Payload registration goes on the mod bus, while
     * the gameplay and tick handlers go on the NeoForge game bus. Two separate
     * ServerTickEvent.Post listeners are added: one advances PickupBoost and the other drains the
     * break queues.
     */
    public AnyminerNeoForgeMain(IEventBus modBus, ModContainer container) {
        Config.init(FMLPaths.CONFIGDIR.get());
        Config.load();

        modBus.addListener(NeoConfigSync::registerPayloads);

        NeoForge.EVENT_BUS.addListener(this::onBreak);
        NeoForge.EVENT_BUS.addListener(this::onBreakSpeed);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogin);

        // server tick drives the pickup boost window.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> PickupBoost.tick());

        // trickle the queued chain blocks out over a few ticks.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> tickVeinWave());

        Anyminer.LOGGER.info("[EXOTHERM-BUT-ANYMINER]"
                + " loaded, break a log, vein, crop, or cane to chain it");
    }

    /**
     * Pushes the server's config to each joining server-side player through NeoConfigSync. Other
     * entity types are ignored.
     */
    private void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            NeoConfigSync.sendTo(sp);
        }
    }

    // cancel the vanilla break, drive the first block through gameMode.destroyBlock ourselves,
    // then chain from it.
    private void onBreak(BreakBlockEvent event) {
        // An event already cancelled by another listener is left alone, so nothing is broken or
        // chained here.
        if (event.isCanceled()) return;

        // Only server-side Level instances go on. The guard check then drops the nested
        // BreakBlockEvent that our own destroyBlock call raises for a position still in the guard
        // set.
        if (!(event.getLevel() instanceof Level level) || level.isClientSide()) return;
        if (isInProgress(level, event.getPos())) return;

        Player p = event.getPlayer();
        if (!(p instanceof ServerPlayer player)) return;
        // Creative and spectator breaks stay vanilla, so only other ServerPlayers reach the
        // chaining logic.
        if (p.isCreative() || p.isSpectator()) return;

        BlockPos pos = event.getPos();
        BlockState state = event.getState();

        // sneak decides which shapes run.
        boolean sneaking = player.isShiftKeyDown();
        boolean chain = Config.shouldChain(sneaking);
        boolean tunnel = Config.shouldTunnel(sneaking);
        boolean chunk = Config.shouldChunk(sneaking);
        // With all three shapes off for the current sneak state, the event is not cancelled and
        // the vanilla break runs untouched.
        if (!chain && !tunnel && !chunk) return;

        // the tool would break on the first block. do not pop it, touch nothing.
        ItemStack hand = player.getMainHandItem();
        // Cancels outright, without breaking even the first block, when one more block of wear
        // would reach max damage and this block would start a chain or a tunnel. A chain start is
        // a log or veinable block under chain or chunk mode. A tunnel start is a non-log, non-leaf
        // block without a block entity, with a held tool. Example: max 250, damage 249, one point
        // per block gives 250 >= 250, so the break is refused.
        if (hand.isDamageableItem()
                && hand.getDamageValue() + ChainBreaker.damagePerBlock(hand) >= hand.getMaxDamage()
                && (((chain || chunk)
                        && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state)))
                        || (tunnel && !ChainBreaker.isLog(state)
                                && !ChainBreaker.isLeaves(state)
                                && !(state.getBlock() instanceof EntityBlock)
                                && !hand.isEmpty()))) {
            if (VeinTrace.ENABLED) VeinTrace.log("start cancelled, tool would pop");
            event.setCanceled(true);
            return;
        }

        if (VeinTrace.ENABLED) VeinTrace.log("start " + state.getBlock().getName().getString()
                + " tool=" + VeinTrace.tool(hand)
                + " chain=" + chain + " tunnel=" + tunnel + " chunk=" + chunk);

        // From here on, the vanilla break is always cancelled and replaced by our own destroyBlock
        // call. The chain starts only if that call reports success.
        event.setCanceled(true);

        // snapshot the tool before destroyBlock can wear or break it, onBlockBroken chains with this copy.
        preBreakTool.put(player, hand.copy());
        // The origin joins the guard before destroyBlock, so the BreakBlockEvent raised inside
        // that call returns at the isInProgress check instead of recursing. The finally block
        // removes it even if destroyBlock throws, which lets onBlockBroken's own guard check pass
        // afterwards.
        progressSet(level).add(pos.immutable());
        boolean ok;
        try {
            ok = player.gameMode.destroyBlock(pos);
        } finally {
            Set<BlockPos> set = inProgress.get(level);
            if (set != null) set.remove(pos);
        }
        // Chaining runs only when destroyBlock returned true. Otherwise the snapshot stays in
        // preBreakTool until this player's next break replaces it.
        if (ok) {
            onBlockBroken(level, player, pos, state, null);
        }
    }

    // slow the first break down to the time the whole chain would take.
    private void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // A null entity, creative or spectator players keep the event's speed.
        Player player = event.getEntity();
        if (player == null || player.isCreative() || player.isSpectator()) return;
        // do not scale our own probe.
        if (ChainHardness.isComputing()) return;
        if (!(player.level() instanceof Level realLevel)) return;

        BlockState state = event.getState();
        // plants and crops break at vanilla speed.
        if (ChainBreaker.isMatureCrop(state) || ChainBreaker.isVerticalPlant(state)
                || ChainBreaker.isCrop(state) || ChainBreaker.isSugarCane(state)) return;
        // Multiblocks are excluded here, matching onBlockBroken, where they never chain.
        if (ChainBreaker.isMultiblock(state)) return;

        boolean sneaking = player.isShiftKeyDown();

        // only scale when this block starts a job that would actually run. every shape stays
        // behind its own Config toggle and tool rule.
        boolean wantChain = Config.hardnessScalingEnabled && Config.shouldChain(sneaking)
                && !player.getMainHandItem().isEmpty()
                && ChainBreaker.hasCorrectTool(state, player.getMainHandItem())
                && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state));
        // Each flag repeats the gate onBlockBroken applies for the same shape, so the first break
        // is slowed only when that shape would be attempted. The tunnel gate has no correct-tool
        // test, only a non-empty hand.
        boolean wantTunnel = Config.hardnessScalingEnabled && Config.shouldTunnel(sneaking)
                && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                && !(state.getBlock() instanceof EntityBlock)
                && !player.getMainHandItem().isEmpty();
        // chunk mode also scales bare-handed, as long as the block is punchable.
        boolean wantChunk = Config.hardnessScalingEnabled && Config.shouldChunk(sneaking)
                && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state))
                && (player.getMainHandItem().isEmpty()
                        ? ChainBreaker.isPunchable(state)
                        : ChainBreaker.hasCorrectTool(state, player.getMainHandItem()));
        // If none of the three shapes applies, the event keeps its speed.
        if (!wantChain && !wantTunnel && !wantChunk) return;

        // ticks the whole chain would take to mine.
        float chainTicks = ChainHardness.combinedChainTicks(realLevel,
                event.getPosition().orElse(player.blockPosition()), state, player);
        // The position comes from the event when present, else from the player's own block
        // position.
        if (chainTicks <= 0f) return; // unmeasurable, never scale blind
        // never make the break faster than vanilla.
        // the event carries dig speed, progress per tick is speed / hardness / (30 with the right tool, else 100).
        float hardness = state.getDestroySpeed(realLevel, event.getPosition().orElse(player.blockPosition()));
        // Zero or negative destroy speed would divide by zero or flip the sign below, so such
        // blocks keep their vanilla speed.
        if (hardness <= 0f) return;
        // vanilla is this block's break progress per tick at the event's original speed, so
        // 1/vanilla is the vanilla tick count.
        float vanilla = event.getOriginalSpeed() / hardness / (player.hasCorrectToolForDrops(state) ? 30 : 100);
        // The factor makes progress per tick equal 1/chainTicks, so the break takes chainTicks
        // ticks, capped at 1 so it is never faster. Example: speed 8, hardness 3 and the right
        // tool give 8/3/30 ≈ 0.089 per tick, about 11 ticks. With chainTicks 40 the factor is
        // 1/(40×0.089) ≈ 0.28, so the new speed is ≈ 2.25, giving 0.025 per tick and 40 ticks.
        // With chainTicks 5 the product is 0.44, its inverse exceeds 1, and the speed stays 8.
        event.setNewSpeed(event.getOriginalSpeed() * Math.min(1.0f, 1.0f / (chainTicks * vanilla)));
    }

    /**
     * Takes the player's pre-break snapshot and removes it, so it serves one chain only. When no
     * snapshot is stored, it falls back to the live main-hand stack, which the first break may
     * already have worn.
     */
    private ItemStack consumeTool(ServerPlayer player) {
        ItemStack snap = preBreakTool.remove(player);
        return snap != null ? snap : player.getMainHandItem();
    }

    /**
     * Decides what the first break chains into and queues it. Farm blocks go to their harvest
     * methods. Logs and veinable blocks are collected, bounded, clipped in chunk mode and filtered
     * by tool or fist, then tunnel positions are added. The union is sorted into wave order,
     * trimmed to the tool's durability and queued. For trees, a PendingTree is also recorded so
     * that leaf decay and replanting follow the wave.
     */
    private void onBlockBroken(Level level, Player p, BlockPos pos, BlockState state, BlockEntity be) {
        if (p.isCreative() || p.isSpectator()) return;
        if (level.isClientSide()) return;
        if (!(p instanceof ServerPlayer player)) return;
        // Same guard as in onBreak: a position that is queued or being broken does not start
        // another chain.
        if (isInProgress(level, pos)) return;

        // sneak decides which shapes run.
        boolean sneaking = player.isShiftKeyDown();
        boolean canChain = Config.shouldChain(sneaking);
        boolean canTunnel = Config.shouldTunnel(sneaking);
        boolean canChunk = Config.shouldChunk(sneaking);
        if (!canChain && !canTunnel && !canChunk) return;

        // Saplings, immature crops and immature vertical plants never chain, so breaking one stays
        // a single break.
        if (state.getBlock() instanceof SaplingBlock) return;
        if (ChainBreaker.isCrop(state) && !ChainBreaker.isMatureCrop(state)) return;
        if (ChainBreaker.isVerticalPlant(state) && !ChainBreaker.isMatureVerticalPlant(state)) return;
        if (ChainBreaker.isMultiblock(state)) return; // multiblocks never chain

        // use the tool as it was before the first break.
        ItemStack snapshot = consumeTool(player);
        // Farm blocks take a harvest path and return, so they never also get tunnel positions.
        // isMatureCrop is tested first, then cane, then vertical plants.
        if (canChain || canChunk) {
            if (ChainBreaker.isMatureCrop(state)) { harvestCrop(level, player, pos, state, snapshot, canChunk); return; }
            if (ChainBreaker.isSugarCane(state)) { harvestSugarCane(level, player, pos, state, snapshot, canChunk); return; }
            if (ChainBreaker.isVerticalPlant(state)) {
                if (!ChainBreaker.isMatureVerticalPlant(state)) return;
                harvestVerticalPlant(level, player, pos, state, snapshot, canChunk);
                return;
            }
        }

        // A block can count as both log and veinable. isTree then wins in the collect choice below
        // and also decides whether a PendingTree is recorded.
        boolean isTree = (canChain || canChunk) && ChainBreaker.isLog(state);
        boolean isVein = (canChain || canChunk) && ChainBreaker.isVeinable(state);
        // Stays empty when collection is skipped, so only tunnel positions can still produce a
        // chain.
        Set<BlockPos> chainFound = Set.of();
        if (isTree || isVein) {
            // chunk mode with an empty hand punches, otherwise the tool must be correct.
            boolean punch = canChunk && snapshot.isEmpty();
            // an empty hand only chains leaves and soft decor, or in chunk mode.
            if (snapshot.isEmpty() && !ChainBreaker.isLeaves(state)
                    && !ChainBreaker.isSoftDecor(state)
                    && !canChunk) {
                // Bare-handed outside chunk mode, only leaves and soft decor may chain. Anything
                // else is traced and skipped.
                if (VeinTrace.ENABLED) VeinTrace.log("collect skipped tool=" + VeinTrace.tool(snapshot)
                        + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot));
            } else if (punch ? !ChainBreaker.isPunchable(state) : !ChainBreaker.hasCorrectTool(state, snapshot)) {
                // Punching needs a punchable origin. Otherwise the snapshot must be the correct
                // tool for the origin block.
                if (VeinTrace.ENABLED) VeinTrace.log("collect skipped tool=" + VeinTrace.tool(snapshot)
                        + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot));
            } else {
            // Chunk mode uses its own block cap and passes Config.chunkDepth to the chunk
            // collectors. Plain chain uses chainMaxBlocks with the Scaled collectors.
            int max = canChunk ? Config.chunkMaxBlocks : Config.chainMaxBlocks;
            Set<BlockPos> found = isTree
                    ? (canChunk ? ChainBreaker.collectTreeChunk(level, pos, state, max, Config.chunkDepth)
                            : ChainBreaker.collectTreeScaled(level, pos, state, max))
                    : (canChunk ? ChainBreaker.collectVeinChunk(level, pos, state, max, Config.chunkDepth)
                            : ChainBreaker.collectVeinScaled(level, pos, state, max));
            // rawFound, afterBounds and the final size only feed the trace line, showing how many
            // positions each filter removed.
            int rawFound = found.size();
            // drop positions that are unloaded, outside the border or not buildable.
            found = filterBreakable(level, found, player);
            // Runs after the bounds filter and clips again to chunkDepth around the origin,
            // whatever cap the collect used.
            if (canChunk) found = chunkClip(pos, found);
            int afterBounds = found.size();
            // keep only blocks the tool, or the fist, can mine.
            chainFound = punch ? ChainBreaker.filterByPunch(level, found)
                    : ChainBreaker.filterByTool(level, found, snapshot);
            if (VeinTrace.ENABLED) VeinTrace.log("collect tool=" + VeinTrace.tool(snapshot)
                    + " correctForOrigin=" + ChainBreaker.hasCorrectTool(state, snapshot)
                    + " raw=" + rawFound + " afterBounds=" + afterBounds
                    + " afterTool=" + chainFound.size() + " chunk=" + canChunk
                    + " punch=" + punch);
            }
        }

        // tunnel blocks join the chain, filtered the same way.
        Set<BlockPos> extra = new HashSet<>(chainFound);
        // Tunnel positions are added for any non-log, non-leaf block without a block entity while
        // a tool is held, whether tree or vein collection ran or was skipped. They pass through
        // filterBreakable only, not the tool filter or chunkClip. The HashSet merges any
        // duplicates with chain positions.
        if (canTunnel && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state) && !(state.getBlock() instanceof EntityBlock) && !snapshot.isEmpty()) {
            Set<BlockPos> tunnel = ChainBreaker.collectTunnel(level, pos, player, snapshot);
            extra.addAll(filterBreakable(level, tunnel, player));
        }
        // Nothing beyond the origin: only the trace is written, and no queue entry or PendingTree
        // is created.
        if (extra.isEmpty()) {
            if (VeinTrace.ENABLED) VeinTrace.log("broken " + state.getBlock().getName().getString()
                    + " tool=" + VeinTrace.tool(snapshot)
                    + " tree=" + isTree + " vein=" + isVein
                    + " found=" + chainFound.size() + " extra=0, no chain");
            return;
        }

        // queue the rest in break order, a few per tick.
        List<BlockPos> ordered = new ArrayList<>(extra);
        // Sorting comes before the durability trim, so the trim sees the list in break order.
        ordered.sort(ChainBreaker.waveOrder(pos, canChunk));
        // trim to what the tool's durability allows.
        int preTrim = ordered.size();
        // The trim is computed from the snapshot, not the live hand, which the first break may
        // have worn.
        ordered = ChainBreaker.limitByDurability(ordered, snapshot, level);
        if (VeinTrace.ENABLED) VeinTrace.log("broken " + state.getBlock().getName().getString()
                + " tool=" + VeinTrace.tool(snapshot)
                + " tree=" + isTree + " vein=" + isVein
                + " found=" + chainFound.size() + " extra=" + extra.size()
                + " preTrim=" + preTrim + " queued=" + ordered.size());
        // nothing left after the durability trim.
        if (ordered.isEmpty()) return;
        // queueWave guards and schedules every position in ordered. The origin is not among them,
        // because it is already broken.
        queueWave(level, pos, player, snapshot, ordered);
        // Trace only: lists the positions findAdjacentUnchained returns for the chained set plus
        // origin.
        if (VeinTrace.ENABLED && (isTree || isVein)) {
            Set<BlockPos> chained = new HashSet<>(ordered);
            chained.add(pos);
            List<BlockPos> leftovers = ChainBreaker.findAdjacentUnchained(
                    level, chained, pos, state);
            if (!leftovers.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (BlockPos leftover : leftovers) sb.append(VeinTrace.pos(leftover)).append(' ');
                VeinTrace.log("unchained=" + leftovers.size() + " at " + sb.toString().trim());
            }
        }
        // ordered cannot be empty here after the return above, so every tree chain that queued
        // something records a PendingTree.
        if (isTree && !ordered.isEmpty()) {
            Set<BlockPos> felled = new HashSet<>(ordered.size() + 1);
            felled.add(pos);
            felled.addAll(ordered);
            // treeTick lands one tick after the last queued entry's tick. Example: 12 positions
            // give entries at now (indices 0–4), now+1 (5–9) and now+2 (10–11), and treeTick = now
            // + 12/5 + 1 = now+3. tickVeinWave also waits while any felled position is still
            // queued, because the per-tick budget can push breaks past that tick.
            long treeTick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1;
            pendingTree.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new PendingTree(new HashSet<>(felled), state, player, treeTick));
        }
    }

    /**
     * Guards every position first, so the BreakBlockEvent each later destroyBlock raises is
     * ignored by onBreak instead of starting a nested chain. Entries go five to a tick: index i
     * runs at now + i/5, so 7 positions give now for 0–4 and now+1 for 5–6. Tool item, fortune and
     * silk are read once from the snapshot. An empty snapshot stores null and zeros, which
     * sameTool treats as requiring an empty hand.
     */
    private void queueWave(Level level, BlockPos origin, ServerPlayer player, ItemStack tool, List<BlockPos> ordered) {
        progressSet(level).addAll(ordered);
        PickupBoost.extend(player);
        PickupBoost.noteChain(player, origin, ordered);
        long now = level.getGameTime();
        List<VeinWaveEntry> list = pendingVein.computeIfAbsent(level, k -> new ArrayList<>());
        Item toolItem = tool.isEmpty() ? null : tool.getItem();
        int fortune = tool.isEmpty() ? 0 : ChainBreaker.fortuneLevel(level, tool);
        int silk = tool.isEmpty() ? 0 : ChainBreaker.silkLevel(level, tool);
        for (int i = 0; i < ordered.size(); i++) {
            BlockPos p = ordered.get(i);
            // positions whose state cannot be read are skipped.
            BlockState s;
            try { s = level.getBlockState(p); } catch (Throwable ignore) { continue; }
            long tick = now + (i / WAVE_BREAKS_PER_TICK);
            // The state is captured now, so tickVeinWave later breaks the position only if the
            // same Block is still there.
            list.add(new VeinWaveEntry(p.immutable(), s, tick, player, toolItem, fortune, silk));
        }
    }

    /**
     * Checked for each queued entry right before it breaks. A bare-handed chain requires the hand
     * to stay empty. Otherwise the hand must hold the same Item, must not be one block's wear from
     * breaking (the same rule as onBreak's start check), and must keep the recorded fortune and
     * silk levels. Swapping to a differently enchanted copy of the item therefore drops the entry.
     * Any exception counts as a mismatch.
     */
    private static boolean sameTool(Level level, VeinWaveEntry entry) {
        ServerPlayer player = entry.player();
        Item expected = entry.toolItem();
        try {
            ItemStack hand = player.getMainHandItem();
            if (expected == null) return hand.isEmpty();
            if (hand.isEmpty() || hand.getItem() != expected) {
                if (VeinTrace.ENABLED) VeinTrace.log("wave drop, hand swapped to " + VeinTrace.tool(hand));
                return false;
            }
            // stop before the tool would break on the next block.
            if (hand.isDamageableItem()
                    && hand.getDamageValue() + ChainBreaker.damagePerBlock(hand) >= hand.getMaxDamage()) {
                if (VeinTrace.ENABLED) VeinTrace.log("wave drop, tool almost broken "
                        + VeinTrace.tool(hand));
                return false;
            }
            return ChainBreaker.fortuneLevel(level, hand) == entry.fortune()
                    && ChainBreaker.silkLevel(level, hand) == entry.silk();
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Crop positions are not filtered by tool. They go through filterBreakable, chunkClip in chunk
     * mode, wave order and the durability trim. A CROP PendingFarm is recorded even when nothing
     * was queued, with harvested holding the origin plus the queued positions, so replantCrops is
     * still called for the origin once its tick passes.
     */
    private void harvestCrop(Level level, ServerPlayer player, BlockPos origin, BlockState originState, ItemStack tool, boolean chunk) {
        Set<BlockPos> extra = filterBreakable(level, chunk
                ? ChainBreaker.collectCropScaled(level, origin, originState, Config.chunkMaxBlocks)
                : ChainBreaker.collectCrop(level, origin, originState), player);
        if (chunk) extra = chunkClip(origin, extra);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunk));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        Set<BlockPos> harvested = new HashSet<>(ordered.size() + 1);
        harvested.add(origin);
        harvested.addAll(ordered);
        if (VeinTrace.ENABLED) VeinTrace.log("farm crop harvested=" + harvested.size()
                + " tool=" + VeinTrace.tool(tool));
        if (!ordered.isEmpty()) queueWave(level, origin, player, tool, ordered);
        // Due one tick after the last queued entry. With nothing queued it is due next tick, now +
        // 0 + 1.
        long tick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1;
        pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                .add(new PendingFarm(harvested, originState, origin, false, FarmKind.CROP, player, tick));
    }

    /**
     * Cane is queued like crops, but replanting is recorded only when the broken cane was the
     * base. harvested then holds only the queued positions, and replantSugarCane receives just the
     * origin and originWasBase.
     */
    private void harvestSugarCane(Level level, ServerPlayer player, BlockPos origin, BlockState originState, ItemStack tool, boolean chunk) {
        // the broken cane was the bottom one when no cane sits below it.
        boolean originWasBase;
        try { originWasBase = !ChainBreaker.isSugarCane(level.getBlockState(origin.below())); }
        catch (Throwable ignore) { originWasBase = false; } // unknown, replanting stays off
        Set<BlockPos> extra = filterBreakable(level, chunk
                ? ChainBreaker.collectSugarCaneScaled(level, origin, originState, Config.chunkMaxBlocks)
                : ChainBreaker.collectSugarCane(level, origin, originState), player);
        if (chunk) extra = chunkClip(origin, extra);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunk));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        if (VeinTrace.ENABLED) VeinTrace.log("farm cane extra=" + extra.size()
                + " queued=" + ordered.size() + " tool=" + VeinTrace.tool(tool));
        if (!ordered.isEmpty()) queueWave(level, origin, player, tool, ordered);
        // A cane broken above another cane returns here after queueing, so no replant is
        // scheduled.
        if (!originWasBase) return;
        long tick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1;
        pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                .add(new PendingFarm(new HashSet<>(ordered), originState,
                        origin.immutable(), true, FarmKind.CANE, player, tick));
    }

    /**
     * Splits by origin block. Sweet berry bushes and glow-berry vines are picked in place by
     * ChainBreaker during this call, with no queue and no PendingFarm. Every other vertical plant
     * is queued like crops, and a PendingFarm is recorded only for cocoa, nether wart and chorus
     * flowers.
     */
    private void harvestVerticalPlant(Level level, ServerPlayer player, BlockPos origin, BlockState originState, ItemStack tool, boolean chunk) {
        // sweet berries are picked off the bushes, the bushes stay.
        if (originState.getBlock() == Blocks.SWEET_BERRY_BUSH) {
            Set<BlockPos> extra = filterBreakable(level, chunk
                    ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState, Config.chunkMaxBlocks)
                    : ChainBreaker.collectVerticalPlant(level, origin, originState), player);
            if (chunk) extra = chunkClip(origin, extra);
            Set<BlockPos> bushes = new HashSet<>(extra.size() + 1);
            bushes.add(origin);
            bushes.addAll(extra);
            int picked = ChainBreaker.harvestBerryBushes(level, bushes);
            if (VeinTrace.ENABLED) VeinTrace.log("farm berries bushes=" + bushes.size()
                    + " picked=" + picked);
            // Nothing is guarded or queued on this path. The pickup boost is extended only when at
            // least one bush was picked.
            if (picked > 0) { PickupBoost.extend(player); PickupBoost.noteChain(player, origin, new ArrayList<>(bushes)); }
            return;
        }
        // glow berries are picked off the vines, the vines stay.
        if ((originState.getBlock() == Blocks.CAVE_VINES || originState.getBlock() == Blocks.CAVE_VINES_PLANT)
                && CaveVines.hasGlowBerries(originState)) {
            // Only vines whose origin state has glow berries take this path. Berry-less vines fall
            // through and are queued for breaking like other vertical plants.
            Set<BlockPos> extra = filterBreakable(level, chunk
                    ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState, Config.chunkMaxBlocks)
                    : ChainBreaker.collectVerticalPlant(level, origin, originState), player);
            if (chunk) extra = chunkClip(origin, extra);
            Set<BlockPos> vines = new HashSet<>(extra.size() + 1);
            vines.add(origin);
            vines.addAll(extra);
            int picked = ChainBreaker.harvestGlowBerries(level, vines);
            if (VeinTrace.ENABLED) VeinTrace.log("farm glow vines=" + vines.size()
                    + " picked=" + picked);
            if (picked > 0) { PickupBoost.extend(player); PickupBoost.noteChain(player, origin, new ArrayList<>(vines)); }
            return;
        }
        // The remaining vertical plants are broken through the wave queue.
        Set<BlockPos> extra = filterBreakable(level, chunk
                ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState, Config.chunkMaxBlocks)
                : ChainBreaker.collectVerticalPlant(level, origin, originState), player);
        if (chunk) extra = chunkClip(origin, extra);
        List<BlockPos> ordered = new ArrayList<>(extra);
        ordered.sort(ChainBreaker.waveOrder(origin, chunk));
        ordered = ChainBreaker.limitByDurability(ordered, tool, level);
        if (!ordered.isEmpty()) queueWave(level, origin, player, tool, ordered);
        // cocoa, wart and chorus flowers get replanted once their wave is done, the origin included.
        Block o = originState.getBlock();
        // Any other vertical plant yields null and gets no replant.
        FarmKind kind = o == Blocks.COCOA ? FarmKind.COCOA
                : o == Blocks.NETHER_WART ? FarmKind.WART
                : o == Blocks.CHORUS_FLOWER ? FarmKind.CHORUS_FLOWER : null;
        if (kind != null) {
            Set<BlockPos> harvested = new HashSet<>(ordered.size() + 1);
            harvested.add(origin);
            harvested.addAll(ordered);
            // Same due-tick rule as trees: one tick after the last queued entry.
            long tick = level.getGameTime() + (ordered.size() / WAVE_BREAKS_PER_TICK) + 1;
            pendingFarm.computeIfAbsent(level, k -> new ArrayList<>())
                    .add(new PendingFarm(harvested, originState, origin.immutable(), false, kind, player, tick));
        }
    }

    // runs every server tick: breaks queued blocks, then leaf decay and replant once a tree or farm wave is done.
    private void tickVeinWave() {
        // Returns at once when all three maps are empty.
        if (pendingVein.isEmpty() && pendingTree.isEmpty() && pendingFarm.isEmpty()) return;

        // Phase one: per level, breaks due entries in queue order, with at most five destroyBlock
        // calls per level per tick.
        Iterator<Map.Entry<Level, List<VeinWaveEntry>>> vit = pendingVein.entrySet().iterator();
        while (vit.hasNext()) {
            Map.Entry<Level, List<VeinWaveEntry>> e = vit.next();
            Level level = e.getKey();
            List<VeinWaveEntry> list = e.getValue();
            long now = level.getGameTime();

            // budget counts only destroyBlock attempts, successful or not. Entries dropped, or
            // skipped because the block changed, cost nothing, so one tick can work through more
            // than five entries.
            int budget = WAVE_BREAKS_PER_TICK;
            int broke = 0, failedBreak = 0, dropped = 0, skipped = 0;
            // Iterates a copy so that entries can be removed from the live list inside the loop.
            List<VeinWaveEntry> due = new ArrayList<>(list);
            for (VeinWaveEntry entry : due) {
                // A not-yet-due entry is passed over rather than ending the loop, so later entries
                // that are due still run.
                if (now < entry.tick()) continue;
                // Once five breaks have been attempted, the rest wait for the next tick.
                if (budget <= 0) break;
                try {
                    // never load a chunk for a queued block, drop entries in unloaded chunks.
                    if (!level.hasChunkAt(entry.pos())) {
                        list.remove(entry); // drop the entry
                        Set<BlockPos> set = inProgress.get(level);
                        if (set != null) set.remove(entry.pos()); // also free the recursion guard.
                        continue;
                    }
                    // A departed, distant or dead player, or a changed hand, drops only this entry
                    // and frees its guard. Later entries are checked on their own.
                    if (!wavePlayerValid(entry.player(), level, entry.pos()) || !sameTool(level, entry)) {
                        list.remove(entry); // drop the entry
                        Set<BlockPos> set = inProgress.get(level);
                        if (set != null) set.remove(entry.pos()); // also free the recursion guard.
                        dropped++;
                        continue;
                    }
                } catch (Throwable ignore) {
                    list.remove(entry); // drop the entry
                    Set<BlockPos> set = inProgress.get(level);
                    if (set != null) set.remove(entry.pos()); // also free the recursion guard.
                }
                BlockState s;
                try {
                    s = level.getBlockState(entry.pos());
                } catch (Throwable ignore) {
                    list.remove(entry); // drop the entry
                    continue;
                }
                // Breaks only when the position still holds the Block captured at queue time. Air
                // or a different block counts as skipped and spends no budget.
                if (!s.isAir() && s.getBlock() == entry.state().getBlock()) {
                    // This raises BreakBlockEvent again. onBreak returns early because the
                    // position is still in the guard set, which is released only after this call.
                    boolean ok = entry.player().gameMode.destroyBlock(entry.pos());
                    if (!ok && VeinTrace.ENABLED && failedBreak < 6) {
                        VeinTrace.log("wave destroyBlock false at " + VeinTrace.pos(entry.pos())
                                + " " + s.getBlock().getName().getString() + " tool="
                                + VeinTrace.tool(entry.player().getMainHandItem()));
                    }
                    if (ok) {
                        broke++;
                        // queued blocks play their break sound where they were broken.
                        try {
                            SoundType sound = entry.state().getSoundType();
                            // The sound uses the state captured at queue time and is played with
                            // no excluded player, so every nearby player hears it.
                            level.playSound(null, entry.pos(), sound.getBreakSound(),
                                    SoundSource.BLOCKS,
                                    sound.getVolume(), sound.getPitch());
                        } catch (Throwable ignored) { }
                        // touchdown is called once for each successful queued break.
                        PickupBoost.touchdown(entry.player());
                    } else {
                        failedBreak++;
                    }
                    budget--;
                } else {
                    skipped++;
                }
                // The guard is released and the entry removed whether the break succeeded, failed
                // or was skipped, so each entry is processed once.
                Set<BlockPos> set = inProgress.get(level);
                if (set != null) set.remove(entry.pos());
                list.remove(entry);
            }
            if (VeinTrace.ENABLED && (broke + failedBreak + dropped + skipped) > 0) {
                VeinTrace.log("wave tick broke=" + broke + " failedBreak=" + failedBreak
                        + " dropped=" + dropped + " skipped=" + skipped
                        + " hand=" + VeinTrace.tool(list.isEmpty() ? null : list.get(0).player().getMainHandItem()));
            }
            // A level whose queue has emptied is removed through the iterator, which lets the
            // early return at the top fire once all work is done.
            if (list.isEmpty()) vit.remove();
        }

        // Phase two runs after phase one in the same tick, so a tree whose last entries broke just
        // now can finish in that tick.
        Iterator<Map.Entry<Level, List<PendingTree>>> tit = pendingTree.entrySet().iterator();
        while (tit.hasNext()) {
            Map.Entry<Level, List<PendingTree>> e = tit.next();
            Level level = e.getKey();
            List<PendingTree> list = e.getValue();
            long now = level.getGameTime();
            List<PendingTree> dueTree = new ArrayList<>(list);
            for (PendingTree t : dueTree) {
                if (now < t.tick()) continue;
                if (waveOverlaps(level, t.felled())) continue; // still queued
                // The tree is removed before the player check, so a tree whose player is gone is
                // discarded rather than retried.
                list.remove(t);
                // leaf decay and replant only run while the player is still around and close.
                BlockPos anchor = t.felled().stream().findFirst().orElse(null);
                if (anchor == null || !wavePlayerValid(t.player(), level, anchor)) {
                    if (VeinTrace.ENABLED) VeinTrace.log("tree done skipped, player gone");
                    continue;
                }
                // Leaf decay and replanting have separate toggles. Replanting receives the origin
                // log state and all felled positions.
                if (Config.leafDecayEnabled) {
                    if (VeinTrace.ENABLED) VeinTrace.log("tree done felled=" + t.felled().size());
                    ChainBreaker.decayLeaves(level, t.felled(), t.player());
                } else if (VeinTrace.ENABLED) {
                    VeinTrace.log("tree done felled=" + t.felled().size() + " decay off");
                }
                if (Config.autoReplantEnabled) {
                    ChainBreaker.replantSaplings(level, t.player(), t.logState(), t.felled());
                }
            }
            if (list.isEmpty()) tit.remove();
        }

        // Phase three applies the same due and overlap rules to farm harvests, checking the player
        // against the stored origin.
        Iterator<Map.Entry<Level, List<PendingFarm>>> fit = pendingFarm.entrySet().iterator();
        while (fit.hasNext()) {
            Map.Entry<Level, List<PendingFarm>> e = fit.next();
            Level level = e.getKey();
            List<PendingFarm> list = e.getValue();
            long now = level.getGameTime();
            List<PendingFarm> dueFarm = new ArrayList<>(list);
            for (PendingFarm f : dueFarm) {
                if (now < f.tick()) continue;
                if (waveOverlaps(level, f.harvested())) continue; // still queued
                list.remove(f);
                // skip when the player is gone or too far away.
                if (!wavePlayerValid(f.player(), level, f.origin())) continue;
                if (VeinTrace.ENABLED) VeinTrace.log("farm done kind=" + f.kind()
                        + " harvested=" + f.harvested().size());
                // With replanting off, the finished entry is simply discarded.
                if (Config.autoReplantEnabled) {
                    switch (f.kind()) {
                        // The switch covers all five FarmKind values. CANE receives only the
                        // origin and originWasBase, which is always true here because only base
                        // breaks are recorded.
                        case CROP  -> ChainBreaker.replantCrops(level, f.player(), f.originState(), f.harvested());
                        case CANE  -> ChainBreaker.replantSugarCane(level, f.player(), f.origin(), f.originWasBase());
                        case COCOA -> ChainBreaker.replantCocoa(level, f.player(), f.harvested());
                        case WART  -> ChainBreaker.replantWart(level, f.player(), f.harvested());
                        case CHORUS_FLOWER -> ChainBreaker.replantChorusFlower(level, f.player(), f.harvested());
                    }
                }
            }
            if (list.isEmpty()) fit.remove();
        }
    }

    // keep loaded positions inside the world border, and none when the player may not build.
    private Set<BlockPos> filterBreakable(Level level, Set<BlockPos> extra, ServerPlayer player) {
        // Returns a new set and leaves the input unchanged. On a ServerLevel where mayBuild is
        // false, every position is dropped. If mayBuild throws, building is assumed allowed, and a
        // position whose chunk or border probe throws is kept.
        Set<BlockPos> out = new HashSet<>();
        boolean mayBuild;
        try {
            mayBuild = player.mayBuild();
        } catch (Throwable ignore) {
            mayBuild = true; // fail open
        }
        boolean isServer = level instanceof ServerLevel;
        for (BlockPos p : extra) {
            // skip unloaded chunks and positions outside the world border.
            try {
                if (!level.hasChunkAt(p) || !level.getWorldBorder().isWithinBounds(p)) continue;
            } catch (Throwable ignore) { /* probe failed, keep the position */ }
            if (isServer && !mayBuild) continue;
            out.add(p);
        }
        return out;
    }

    // clip to Config.chunkDepth around the origin, whatever the collect's raw cap was.
    private static Set<BlockPos> chunkClip(BlockPos origin, Set<BlockPos> in) {
        // Reads Config.chunkDepth on each call and delegates to ChainBreaker.clipChunkDepth with
        // the origin.
        return ChainBreaker.clipChunkDepth(origin, in, Config.chunkDepth);
    }
}
