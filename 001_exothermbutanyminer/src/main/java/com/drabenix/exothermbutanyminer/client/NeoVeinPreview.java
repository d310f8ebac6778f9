/*
 * Works out, on the client, which blocks a multi-block break would take from the hovered block,
 * and outlines them in green. onExtract rejects cases that get no preview. buildRenderSet repeats
 * the break selection through ChainBreaker and returns the origin plus its targets. The custom
 * renderer it registers passes that set to drawShell. drawShell either fuses the set into one
 * voxel shape or, when the bounding box is large, outlines up to 192 exposed blocks one by one
 * through submitOne. The set and the sneak-dependent chunk flag are fixed when the event fires and
 * held by the renderer lambda until drawing.
 */
package com.drabenix.exothermbutanyminer.client;

import com.drabenix.exothermbutanyminer.ChainBreaker;
import com.drabenix.exothermbutanyminer.Config;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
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
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side highlight of the blocks a chain, tunnel or chunk break
 * would take, drawn through NeoForge's block-outline render-state
 * extraction event.
 *
 * The extraction runs under a try/catch that swallows any error and
 * simply skips the preview.
 */
public final class NeoVeinPreview {

    private static final String EXOTHERM_DRABENIX =
            "exothermbutanyminer by modauthor CC-BY-ND-4.0";

    private NeoVeinPreview() {
    }

    public static void register() {
        // Until this runs, onExtract is never called. Each call adds another listener, so calling
        // it twice would add two renderers per event.
        NeoForge.EVENT_BUS.addListener(NeoVeinPreview::onExtract);
    }

    /**
     * Block-outline extraction: adds the preview renderer for the hovered
     * block when a chain, tunnel or chunk break would take more than that
     * block. Never cancels.
     */
    private static void onExtract(ExtractBlockOutlineRenderStateEvent event) {
        // The outer catch also covers everything buildRenderSet and the ChainBreaker collectors
        // do, so any failure there just skips this preview.
        try {
            if (!Config.previewHighlightEnabled) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) {
                return;
            }
            Player player = mc.player;
            ClientLevel level = mc.level;
            if (player.isCreative() || player.isSpectator()) {
                return;
            }
            BlockPos origin = event.getBlockPos();
            if (origin == null) {
                return;
            }
            BlockState originState;
            try {
                originState = level.getBlockState(origin);
            } catch (Throwable ignore) {
                return;
            }
            if (originState.isAir()) {
                return;
            }
            // Saplings never get a preview.
            if (originState.getBlock() instanceof SaplingBlock) {
                return;
            }
            // Immature crops and vertical plants get no preview.
            if (ChainBreaker.isCrop(originState)
                    && !ChainBreaker.isMatureCrop(originState)) {
                return;
            }
            if (ChainBreaker.isVerticalPlant(originState)
                    && !ChainBreaker.isMatureVerticalPlant(originState)) {
                return;
            }
            // Multiblocks get no preview.
            if (ChainBreaker.isMultiblock(originState)) {
                return;
            }
            Set<BlockPos> render = buildRenderSet(
                    level, player, origin, originState);
            // renderSet puts the origin in first, so a set of size 1 holds only the hovered block
            // and nothing extra is drawn. Null means no mode applies or there were no targets.
            if (render == null || render.size() <= 1) {
                return;
            }
            // immutable() gives a position that stays fixed even if the event's BlockPos is
            // mutable, because the lambda keeps it until drawing.
            BlockPos first = origin.immutable();
            // The sneak state is read here, at extraction, so the draw-time ordering uses the same
            // mode as the set built above.
            boolean previewChunk = Config.shouldChunk(player.isShiftKeyDown());
            event.addCustomRenderer((hit, collector, poseStack, levelState) -> {
                drawShell(poseStack, collector, first, render,
                        levelState.cameraRenderState.pos, previewChunk);
                return false;
            });
        } catch (Throwable ignore) {
            // never let the preview break a frame
        }
    }

    /**
     * Outlines the union of the selected blocks as one shape while their
     * bounding box stays small; otherwise outlines the exposed blocks one
     * by one, nearest the origin first, at most 192 of them.
     */
    private static void drawShell(PoseStack poseStack,
                                  SubmitNodeCollector collector,
                                  BlockPos origin,
                                  Set<BlockPos> render,
                                  Vec3 camPos,
                                  boolean chunk) {
        // Starting at the integer extremes lets the first position set every bound. The set here
        // always has more than one entry, so all six bounds get real values.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos p : render) {
            if (p.getX() < minX) minX = p.getX();
            if (p.getY() < minY) minY = p.getY();
            if (p.getZ() < minZ) minZ = p.getZ();
            if (p.getX() > maxX) maxX = p.getX();
            if (p.getY() > maxY) maxY = p.getY();
            if (p.getZ() > maxZ) maxZ = p.getZ();
        }

        float lineWidth = 2f;
        int color = 0xFF5BCF73;
        boolean depthFlag = true;

        RenderType pipe = RenderTypes.lines();

        // Sizes count blocks inclusively: positions at x=10 and x=12 give sx = 3.
        int sx = maxX - minX + 1;
        int sy = maxY - minY + 1;
        int sz = maxZ - minZ + 1;
        // Fuse into one shape only while the bounding box stays small.
        long volume = (long) sx * sy * sz;
        // For example, a 20x20x20 box has volume 8000 and every side within 48, so it is fused. A
        // 1x1x64 column fails the side limit and goes to the per-block path. The long cast keeps
        // the product of widely spread bounds from overflowing int.
        if (volume <= 32768L && sx <= 48 && sy <= 48 && sz <= 48) {
            // Each position fills one cell, shifted so that the minimum corner maps to cell
            // (0,0,0).
            BitSetDiscreteVoxelShape discrete = new BitSetDiscreteVoxelShape(sx, sy, sz);
            for (BlockPos p : render) {
                discrete.fill(p.getX() - minX, p.getY() - minY, p.getZ() - minZ);
            }
            if (discrete.isEmpty()) return;
            // The cube shape spreads the grid over the unit cube, each cell 1/sx by 1/sy by 1/sz,
            // so the outline follows the union as a single shape rather than one cube per block.
            CubeVoxelShape union = new CubeVoxelShape(discrete);
            if (union.isEmpty()) return;

            // Popping in finally keeps the pose stack balanced if submission throws, so later
            // outlines are not drawn with this translation and scale.
            poseStack.pushPose();
            try {
                // The shape spans a unit cube; move it to the bounding
                // box corner relative to the camera and scale it up.
                poseStack.translate(minX - camPos.x,
                                    minY - camPos.y,
                                    minZ - camPos.z);
                // Scaling by the box size turns each 1/sx-wide cell back into one block.
                poseStack.scale(sx, sy, sz);
                collector.submitShapeOutline(
                        poseStack, union, pipe, color, lineWidth, depthFlag);
            } finally {
                poseStack.popPose();
            }
            return;
        }

        // Too large to fuse: outline the exposed blocks nearest the
        // origin first.
        VoxelShape unit = Shapes.box(0, 0, 0, 1, 1, 1);
        List<BlockPos> fallback = new ArrayList<>(render);
        // This is the same wave ordering trimPreview uses, so when the 192 cap cuts the list, the
        // blocks kept are the earliest in that order from the origin.
        fallback.sort(ChainBreaker.waveOrder(origin, chunk));
        poseStack.pushPose();
        try {
            // Subtracting the camera once lets submitOne place each block by its plain world
            // coordinates.
            poseStack.translate(-camPos.x, -camPos.y, -camPos.z);
            int drawn = 0;
            for (BlockPos p : fallback) {
                if (drawn >= 192) {
                    // Returning inside the try still runs the finally pop.
                    return;
                }
                // A block with all six neighbours in the set is hidden inside it and gets no
                // outline. Skipped blocks do not count toward the 192.
                if (!isExposed(p, render)) {
                    continue;
                }
                submitOne(poseStack, collector, unit, pipe, color, lineWidth, depthFlag, p);
                drawn++;
            }
        } finally {
            poseStack.popPose();
        }
    }

    private static void submitOne(PoseStack poseStack,
                                  SubmitNodeCollector collector,
                                  VoxelShape unit,
                                  RenderType pipe,
                                  int color,
                                  float lineWidth,
                                  boolean depthFlag,
                                  BlockPos pos) {
        poseStack.pushPose();
        try {
            // Each block gets its own push and pop, so the translations don't pile up across the
            // loop.
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            collector.submitShapeOutline(
                    poseStack, unit, pipe, color, lineWidth, depthFlag);
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Mirrors the choice of blocks to break; returns null when no mode
     * applies to this player/block, otherwise the origin plus the
     * positions that would be broken. Exceptions propagate to the
     * caller's catch (skip this frame).
     */
    private static Set<BlockPos> buildRenderSet(Level level,
                                                Player player,
                                                BlockPos origin,
                                                BlockState originState) {
        boolean sneaking = player.isShiftKeyDown();
        boolean canChain = Config.shouldChain(sneaking);
        boolean canTunnel = Config.shouldTunnel(sneaking);
        boolean canChunk = Config.shouldChunk(sneaking);
        // Each flag comes from Config for the current sneak state. With none set there is nothing
        // to preview.
        if (!canChain && !canTunnel && !canChunk) return null;

        if (ChainBreaker.isMultiblock(originState)) return null;
        if (ChainBreaker.isVerticalPlant(originState)
                && !ChainBreaker.isMatureVerticalPlant(originState)) return null;

        // Farm blocks come first. When the origin is a mature crop, sugar cane or a mature
        // vertical plant, that set is returned and the tree, vein and tunnel steps below are never
        // tried.
        if (canChain || canChunk) {
            Set<BlockPos> farm = null;
            // Chunk mode has its own cap. Only the Scaled collectors take it; the plain chain
            // collectors are called without one.
            int max = canChunk ? Config.chunkMaxBlocks : Config.chainMaxBlocks;
            if (ChainBreaker.isMatureCrop(originState)) {
                farm = filterBreakable(level, canChunk
                        ? ChainBreaker.collectCropScaled(level, origin, originState, max)
                        : ChainBreaker.collectCrop(level, origin, originState));
            } else if (ChainBreaker.isSugarCane(originState)) {
                farm = filterBreakable(level, canChunk
                        ? ChainBreaker.collectSugarCaneScaled(level, origin, originState, max)
                        : ChainBreaker.collectSugarCane(level, origin, originState));
            } else if (ChainBreaker.isVerticalPlant(originState)
                    && ChainBreaker.isMatureVerticalPlant(originState)) {
                farm = filterBreakable(level, canChunk
                        ? ChainBreaker.collectVerticalPlantScaled(level, origin, originState, max)
                        : ChainBreaker.collectVerticalPlant(level, origin, originState));
                // With berries on the hovered cave vine, only the
                // berry-bearing vines are shown.
                if ((originState.getBlock() == Blocks.CAVE_VINES
                        || originState.getBlock() == Blocks.CAVE_VINES_PLANT)
                        && CaveVines.hasGlowBerries(originState)) {
                    // A vine whose state cannot be read is left out rather than shown.
                    Set<BlockPos> bearing = new HashSet<>();
                    for (BlockPos p : farm) {
                        try {
                            if (CaveVines.hasGlowBerries(level.getBlockState(p))) {
                                bearing.add(p);
                            }
                        } catch (Throwable ignore) {
                            // leave it out
                        }
                    }
                    farm = bearing;
                }
            }
            if (farm != null) {
                // In chunk mode the collected farm set is also cut to Config.chunkDepth around the
                // origin.
                if (canChunk) farm = ChainBreaker.clipChunkDepth(
                        origin, farm, Config.chunkDepth);
                return renderSet(level, origin, trimPreview(level, origin, farm,
                        player, canChunk));
            }
        }

        if (!canChain && !canTunnel && !canChunk) return null;

        Set<BlockPos> extra = new HashSet<>();
        // Both flags need chain or chunk mode. With tunnel alone, the code goes straight to the
        // tunnel step.
        boolean isTree = (canChain || canChunk) && ChainBreaker.isLog(originState);
        boolean isVein = (canChain || canChunk) && ChainBreaker.isVeinable(originState);
        if (isTree || isVein) {
            // Chunk mode with an empty hand shows punchable blocks
            // instead of tool-matched ones.
            boolean punch = canChunk && player.getMainHandItem().isEmpty();
            // The block qualifies when the hand is not empty, or it is leaves or soft decor, or
            // chunk mode is on. Beyond that, it must be punchable for an empty-hand chunk break,
            // or else match the held tool.
            if ((!player.getMainHandItem().isEmpty()
                    || ChainBreaker.isLeaves(originState)
                    || ChainBreaker.isSoftDecor(originState)
                    || canChunk)
                    && (punch ? ChainBreaker.isPunchable(originState)
                    : ChainBreaker.hasCorrectTool(originState, player.getMainHandItem()))) {
                int max = canChunk ? Config.chunkMaxBlocks : Config.chainMaxBlocks;
                // isTree is tested first, so a block that is both a log and veinable is collected
                // as a tree.
                Set<BlockPos> found = isTree
                        ? (canChunk
                           ? ChainBreaker.collectTreeChunk(level, origin, originState,
                                                           max, Config.chunkDepth)
                           : ChainBreaker.collectTreeScaled(level, origin, originState,
                                                            max))
                        : (canChunk
                           ? ChainBreaker.collectVeinChunk(level, origin, originState,
                                                           max, Config.chunkDepth)
                           : ChainBreaker.collectVeinScaled(level, origin, originState,
                                                            max));
                found = filterBreakable(level, found);
                if (canChunk) found = ChainBreaker.clipChunkDepth(
                        origin, found, Config.chunkDepth);
                // Each found block is checked again, against the held item or, with an empty hand,
                // for punchability, so a mixed vein shows only the blocks that would actually
                // break.
                extra.addAll(punch ? ChainBreaker.filterByPunch(level, found)
                        : ChainBreaker.filterByTool(level, found, player.getMainHandItem()));
            }
        }
        // Tunnel results are added to extra, so with chain and tunnel both on, the preview shows
        // both selections together. Logs, leaves, entity blocks and an empty hand never tunnel.
        if (canTunnel && !ChainBreaker.isLog(originState)
                && !ChainBreaker.isLeaves(originState)
                && !(originState.getBlock() instanceof EntityBlock)
                && !player.getMainHandItem().isEmpty()) {
            Set<BlockPos> tun = ChainBreaker.collectTunnel(level, origin, player);
            if (tun != null && !tun.isEmpty()) extra.addAll(filterBreakable(level, tun));
        }
        return renderSet(level, origin, trimPreview(level, origin, extra, player, canChunk));
    }

    /**
     * Orders the selection outward from the origin and trims it to what
     * the held tool's durability allows.
     */
    private static Set<BlockPos> trimPreview(Level level,
                                             BlockPos origin,
                                             Set<BlockPos> in,
                                             Player player,
                                             boolean chunk) {
        // An empty result becomes an empty set, which renderSet turns into null, so nothing is
        // drawn.
        if (in == null || in.isEmpty()) return Set.of();
        List<BlockPos> ordered = new ArrayList<>(in);
        // Sorting first hands limitByDurability the list in wave order from the origin.
        ordered.sort(ChainBreaker.waveOrder(origin, chunk));
        ordered = ChainBreaker.limitByDurability(
                ordered, player.getMainHandItem(), level);
        if (ordered.isEmpty()) return Set.of();
        // Turning the list back into a set drops the order. drawShell sorts again when it needs
        // one.
        return new HashSet<>(ordered);
    }

    /**
     * Origin plus the targets that aren't air. Null when there are no
     * targets at all.
     */
    private static Set<BlockPos> renderSet(Level level,
                                           BlockPos origin,
                                           Set<BlockPos> extra) {
        if (extra == null || extra.isEmpty()) return null;
        // The capacity leaves room for the origin on top of the targets.
        Set<BlockPos> render = new HashSet<>(extra.size() + 1);
        // The origin goes in even if extra lacks it, so any size above 1 means at least one other
        // block.
        render.add(origin.immutable());
        for (BlockPos p : extra) {
            if (p.equals(origin)) continue;
            try {
                if (level.getBlockState(p).isAir()) continue;
            } catch (Throwable ignore) {
                // A position whose state cannot be read is dropped from the outline.
                continue;
            }
            render.add(p.immutable());
        }
        return render;
    }

    /**
     * Returns true when any of the six face neighbours is outside the set. For a full 3x3x3 cube,
     * the centre gives false and every other block gives true.
     */
    private static boolean isExposed(BlockPos pos, Set<BlockPos> render) {
        return !render.contains(pos.above()) || !render.contains(pos.below())
                || !render.contains(pos.north()) || !render.contains(pos.south())
                || !render.contains(pos.east()) || !render.contains(pos.west());
    }

    // Drops positions in unloaded chunks or outside the world border.
    private static Set<BlockPos> filterBreakable(Level level, Set<BlockPos> extra) {
        Set<BlockPos> out = new HashSet<>();
        for (BlockPos p : extra) {
            try {
                if (!level.hasChunkAt(p)
                        || !level.getWorldBorder().isWithinBounds(p)) continue;
            } catch (Throwable ignore) {
                // on error: keep the block
            }
            // Because a failed check falls through to here, errors keep a block in the preview
            // rather than removing it.
            out.add(p);
        }
        return out;
    }

}
