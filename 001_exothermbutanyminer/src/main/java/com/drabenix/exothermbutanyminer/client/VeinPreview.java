/*
 * Draws a translucent outline, on the client, around the blocks that a chain, tunnel or chunk
 * break would take from the block under the crosshair. renderExtra first checks the config, the
 * game mode and the targeted block's state. It then calls buildRenderSet, which gathers candidate
 * positions through ChainBreaker, drops those in unloaded chunks or outside the world border,
 * trims them by tool durability in wave order, and adds the origin. Small sets are drawn as one
 * merged voxel outline, and larger ones as per-block outlines of their exposed positions. The
 * reflective lookup of the line render type is cached in static fields.
 */
package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.ChainBreaker;
import com.drabenix.exothermbutanyminer.Config;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

@Environment(EnvType.CLIENT)
public final class VeinPreview {

    private VeinPreview() {}

    /**
     * Set to true before probing, so the reflective lookups run at most once per session; a
     * missing method leaves its field null for good.
     */
    private static boolean oitProbed = false;
    private static Method oitCheck = null;
    private static Method oitPipe = null;

    /**
     * Uses linesTranslucentNoDepthWrite only when both methods were found and
     * useImprovedTransparency returns true on this call; otherwise, or on any reflective failure,
     * it falls back to linesTranslucent. The setting is rechecked every frame, but the method
     * lookup is not repeated.
     */
    private static RenderType oitLines(Minecraft mc) {
        if (!oitProbed) {
            oitProbed = true;
            try { oitCheck = mc.gameRenderer.getClass().getMethod("useImprovedTransparency"); }
            catch (NoSuchMethodException e) { oitCheck = null; }
            try { oitPipe = RenderTypes.class.getMethod("linesTranslucentNoDepthWrite"); }
            catch (NoSuchMethodException e) { oitPipe = null; }
        }
        try {
            if (oitCheck != null && oitPipe != null && (Boolean) oitCheck.invoke(mc.gameRenderer)) {
                return (RenderType) oitPipe.invoke(null);
            }
        } catch (ReflectiveOperationException ignored) {}
        return RenderTypes.linesTranslucent();
    }

    /**
     * Returns without drawing unless the preview is enabled, a player and level exist, the player
     * is in neither creative nor spectator mode, and both hit and levelState are non-null. Every
     * failure is swallowed by the outer catch.
     */
    public static void renderExtra(PoseStack poseStack, SubmitNodeCollector collector,
                                   LevelRenderState levelState, BlockOutlineRenderState hit) {
        try {
            if (!Config.previewHighlightEnabled) return;
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;
            Player player = mc.player;
            ClientLevel level = mc.level;
            if (player.isCreative() || player.isSpectator()) return;

            if (hit == null || levelState == null) return;
            BlockPos origin = hit.pos();
            BlockState originState = level.getBlockState(origin);
            if (originState.isAir()) return;
            // Saplings, immature crops, immature vertical plants and multiblocks never get a
            // preview, whatever the break mode.
            if (originState.getBlock() instanceof SaplingBlock) return;
            if (ChainBreaker.isCrop(originState) && !ChainBreaker.isMatureCrop(originState)) return;
            if (ChainBreaker.isVerticalPlant(originState) && !ChainBreaker.isMatureVerticalPlant(originState)) return;
            if (ChainBreaker.isMultiblock(originState)) return;

            Set<BlockPos> render = buildRenderSet(level, player, origin, originState);
            // A set of size one holds only the origin, which the normal block outline already
            // covers.
            if (render == null || render.size() <= 1) return;

            // bounding box of the whole set
            int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            // Minimums start at Integer.MAX_VALUE and maximums at Integer.MIN_VALUE, so the first
            // position sets both bounds.
            int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            for (BlockPos p : render) {
                if (p.getX() < minX) minX = p.getX();
                if (p.getY() < minY) minY = p.getY();
                if (p.getZ() < minZ) minZ = p.getZ();
                if (p.getX() > maxX) maxX = p.getX();
                if (p.getY() > maxY) maxY = p.getY();
                if (p.getZ() > maxZ) maxZ = p.getZ();
            }

            // live line width, falling back to a fixed width
            float lineWidth;
            // If the live window state cannot be read for any reason, a fixed 2.0 width is used
            // instead.
            try { lineWidth = mc.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth; }
            catch (Throwable ignore) { lineWidth = 2.0f; }

            Vec3 camPos = levelState.cameraRenderState.pos;
            int color = 0x605BCF73;
            boolean depthFlag = true;
            RenderType pipe = oitLines(mc);

            // Spans are inclusive: minX 10 and maxX 12 give sx 3. The volume is computed as a long
            // so that wide spans cannot overflow int.
            int sx = maxX - minX + 1, sy = maxY - minY + 1, sz = maxZ - minZ + 1;
            long volume = (long) sx * sy * sz;

            // fast path: one merged outline of the whole set, drawn from the bounding-box corner
            if (volume <= 32768L && sx <= 48 && sy <= 48 && sz <= 48) {
                // Each position is stored relative to the box corner, so each grid cell stands for
                // one block.
                BitSetDiscreteVoxelShape discrete = new BitSetDiscreteVoxelShape(sx, sy, sz);
                for (BlockPos p : render) discrete.fill(p.getX() - minX, p.getY() - minY, p.getZ() - minZ);
                if (discrete.isEmpty()) return;
                CubeVoxelShape union = new CubeVoxelShape(discrete);
                if (union.isEmpty()) return; // nothing to draw

                poseStack.pushPose();
                try {
                    // The outline's coordinates run from 0 to 1 on each axis, split into sx, sy
                    // and sz cells. Scaling by the spans after moving to the corner relative to
                    // the camera makes each cell exactly one block.
                    poseStack.translate(minX - camPos.x, minY - camPos.y, minZ - camPos.z);
                    poseStack.scale(sx, sy, sz);
                    collector.submitShapeOutline(poseStack, union, pipe, color, lineWidth, depthFlag);
                } finally { poseStack.popPose(); }
                return;
            }

            // fallback: outline only exposed blocks, capped
            VoxelShape unit = Shapes.box(0, 0, 0, 1, 1, 1);
            // Sorting by ChainBreaker.waveOrder before applying the 192 cap means the outlines
            // kept are the first ones in that order from the origin.
            List<BlockPos> fallback = new ArrayList<>(render);
            fallback.sort(ChainBreaker.waveOrder(origin, Config.shouldChunk(player.isShiftKeyDown())));
            poseStack.pushPose();
            try {
                // Only the camera offset is applied here; submitOne adds each block's own position
                // inside a nested push.
                poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
                int drawn = 0;
                for (BlockPos p : fallback) {
                    if (drawn >= 192) break;
                    // Enclosed blocks are skipped and do not count toward the cap.
                    if (!isExposed(p, render)) continue;
                    submitOne(poseStack, collector, unit, pipe, color, lineWidth, depthFlag, p);
                    drawn++;
                }
            } finally { poseStack.popPose(); }
        } catch (Throwable ignored) {
            // never let a render crash the world
        }
    }

    /**
     * Returns null when no break mode is active for the current sneak state. If the origin is a
     * mature crop, sugar cane or a mature vertical plant, the farm result is returned at once.
     * Otherwise the result is the union of the tree or vein body and the tunnel positions.
     */
    private static Set<BlockPos> buildRenderSet(Level level, Player player, BlockPos origin, BlockState originState) {
        boolean sneaking = player.isShiftKeyDown();
        boolean canChain = Config.shouldChain(sneaking);
        boolean canTunnel = Config.shouldTunnel(sneaking);
        boolean canChunk = Config.shouldChunk(sneaking);
        if (!canChain && !canTunnel && !canChunk) return null;
        if (ChainBreaker.isMultiblock(originState)) return null;
        if (ChainBreaker.isVerticalPlant(originState) && !ChainBreaker.isMatureVerticalPlant(originState)) return null;

        // crop / vertical plant farm path
        if (canChain || canChunk) {
            Set<BlockPos> farm = null;
            // Chunk mode takes precedence: when it is active, its block limit replaces the chain
            // limit.
            int max = canChunk ? Config.chunkMaxBlocks : Config.chainMaxBlocks;
            if (ChainBreaker.isMatureCrop(originState)) {
                farm = filterBreakable(level, canChunk
                        ? ChainBreaker.collectCropScaled(level, origin, originState, max)
                        : ChainBreaker.collectCrop(level, origin, originState));
            } else if (ChainBreaker.isSugarCane(originState)) {
                farm = filterBreakable(level, canChunk
                        ? ChainBreaker.collectSugarCaneScaled(level, origin, originState, max)
                        : ChainBreaker.collectSugarCane(level, origin, originState));
            } else if (ChainBreaker.isVerticalPlant(originState) && ChainBreaker.isMatureVerticalPlant(originState)) {
                farm = filterBreakable(level, canChunk
                        ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState, max)
                        : ChainBreaker.collectVerticalPlant(level, origin, originState));
                // When the origin vine bears glow berries, the preview keeps only the vine
                // positions that also bear berries. A position whose state cannot be read is
                // dropped.
                if ((originState.getBlock() == Blocks.CAVE_VINES || originState.getBlock() == Blocks.CAVE_VINES_PLANT)
                        && CaveVines.hasGlowBerries(originState)) {
                    Set<BlockPos> bearing = new HashSet<>();
                    for (BlockPos p : farm) {
                        try {
                            if (CaveVines.hasGlowBerries(level.getBlockState(p))) bearing.add(p);
                        } catch (Throwable ignore) {}
                    }
                    farm = bearing;
                }
            }
            if (farm != null) {
                // In chunk mode, the farm set is clipped to the configured depth before durability
                // trimming.
                if (canChunk) farm = ChainBreaker.clipChunkDepth(origin, farm, Config.chunkDepth);
                return renderSet(level, origin, trimPreview(level, origin, farm, player, canChunk));
            }
        }

        if (!canChain && !canTunnel && !canChunk) return null;

        Set<BlockPos> extra = new HashSet<>();

        // tree / vein body
        boolean isTree = (canChain || canChunk) && ChainBreaker.isLog(originState);
        boolean isVein = (canChain || canChunk) && ChainBreaker.isVeinable(originState);
        if (isTree || isVein) {
            // In chunk mode with an empty hand, the block's punchability is checked in place of
            // the tool.
            boolean punch = canChunk && player.getMainHandItem().isEmpty();
            // A held item is required unless the origin is leaves, soft decor or chunk mode is
            // active; after that, the block must be punchable (punch case) or breakable by the
            // held tool.
            if ((!player.getMainHandItem().isEmpty() || ChainBreaker.isLeaves(originState)
                    || ChainBreaker.isSoftDecor(originState) || canChunk)
                    && (punch ? ChainBreaker.isPunchable(originState)
                              : ChainBreaker.hasCorrectTool(originState, player.getMainHandItem()))) {
                int max = canChunk ? Config.chunkMaxBlocks : Config.chainMaxBlocks;
                Set<BlockPos> found = isTree
                        ? (canChunk ? ChainBreaker.collectTreeChunk(level, origin, originState, max, Config.chunkDepth)
                                    : ChainBreaker.collectTreeScaled(level, origin, originState, max))
                        : (canChunk ? ChainBreaker.collectVeinChunk(level, origin, originState, max, Config.chunkDepth)
                                    : ChainBreaker.collectVeinScaled(level, origin, originState, max));
                // Unloaded and out-of-border positions are removed first, then the depth clip is
                // applied, and finally the per-block punch or tool filter.
                found = filterBreakable(level, found);
                if (canChunk) found = ChainBreaker.clipChunkDepth(origin, found, Config.chunkDepth);
                extra.addAll(punch ? ChainBreaker.filterByPunch(level, found)
                                   : ChainBreaker.filterByTool(level, found, player.getMainHandItem()));
            }
        }

        // tunnel extra, skipped for logs/leaves/block entities and an empty hand
        if (canTunnel && !ChainBreaker.isLog(originState) && !ChainBreaker.isLeaves(originState)
                && !(originState.getBlock() instanceof EntityBlock) && !player.getMainHandItem().isEmpty()) {
            // collectTunnel may return null; that result and an empty one both add nothing.
            Set<BlockPos> tun = ChainBreaker.collectTunnel(level, origin, player);
            if (tun != null && !tun.isEmpty()) extra.addAll(filterBreakable(level, tun));
        }

        // The tree or vein body and the tunnel positions are merged into one set, so overlaps are
        // counted once before trimming.
        return renderSet(level, origin, trimPreview(level, origin, extra, player, canChunk));
    }

    // keeps the outline matching what the held tool's durability allows to break
    private static Set<BlockPos> trimPreview(Level level, BlockPos origin, Set<BlockPos> in,
                                             Player player, boolean chunk) {
        // Empty input gives an empty set, which renderSet then turns into null, so nothing is
        // drawn.
        if (in == null || in.isEmpty()) return Set.of();
        List<BlockPos> ordered = new ArrayList<>(in);
        // Sorting before limitByDurability makes the durability cut keep the earliest positions in
        // wave order rather than an arbitrary subset.
        ordered.sort(ChainBreaker.waveOrder(origin, chunk));
        ordered = ChainBreaker.limitByDurability(ordered, player.getMainHandItem(), level);
        if (ordered.isEmpty()) return Set.of();
        return new HashSet<>(ordered);
    }

    /**
     * The origin is always included; air positions, and positions whose state cannot be read, are
     * left out. Positions are stored with immutable() so that a mutable BlockPos cannot change its
     * hash after insertion.
     */
    private static Set<BlockPos> renderSet(Level level, BlockPos origin, Set<BlockPos> extra) {
        if (extra == null || extra.isEmpty()) return null;
        Set<BlockPos> render = new HashSet<>(extra.size() + 1);
        render.add(origin.immutable());
        for (BlockPos p : extra) {
            if (p.equals(origin)) continue;
            try { if (level.getBlockState(p).isAir()) continue; } catch (Throwable ignore) { continue; }
            render.add(p.immutable());
        }
        return render;
    }

    /**
     * True when any of the six face neighbours is missing from the set. For example, the centre of
     * a filled 3x3x3 cube is not exposed, but every other block in it is.
     */
    private static boolean isExposed(BlockPos pos, Set<BlockPos> render) {
        return !render.contains(pos.above()) || !render.contains(pos.below())
                || !render.contains(pos.north()) || !render.contains(pos.south())
                || !render.contains(pos.east())  || !render.contains(pos.west());
    }

    /**
     * Push and pop around each translation, so block offsets do not pile up across the loop.
     */
    private static void submitOne(PoseStack poseStack, SubmitNodeCollector collector,
                                  VoxelShape unit, RenderType pipe, int color,
                                  float lineWidth, boolean depthFlag, BlockPos pos) {
        poseStack.pushPose();
        try {
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            collector.submitShapeOutline(poseStack, unit, pipe, color, lineWidth, depthFlag);
        } finally { poseStack.popPose(); }
    }

    /**
     * Returns a new set and keeps positions that are in loaded chunks and inside the world border.
     * If the check itself throws, the catch falls through and the position is kept.
     */
    private static Set<BlockPos> filterBreakable(Level level, Set<BlockPos> extra) {
        Set<BlockPos> out = new HashSet<>();
        for (BlockPos p : extra) {
            try {
                if (!level.hasChunkAt(p) || !level.getWorldBorder().isWithinBounds(p)) continue;
            } catch (Throwable ignore) {}
            out.add(p);
        }
        return out;
    }
}
