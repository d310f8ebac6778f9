// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LevelRenderer {
    private final Minecraft minecraft;
    private List<ExtractBlockOutlineRenderStateEvent.CustomBlockOutlineRenderer> customOutlineRenderers = List.of();

    public LevelRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /**
     * One frame seen from the player's eyes with the crosshair on the given block: the outline state is
     * extracted (NeoForge listeners may add renderers), then submitted. Returns what was submitted.
     */
    public SubmitNodeCollector renderLevel(BlockPos crosshair) {
        Player player = minecraft.player;
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = player.position().add(0, player.getEyeHeight(), 0);
        SubmitNodeCollector collector = new SubmitNodeCollector(state.cameraRenderState.pos);
        if (minecraft.level.getBlockState(crosshair).isAir()) return collector;
        // Every non-air block gets a full-cube outline in this stub, whereas the game outlines the
        // block state's own shape.
        state.blockOutlineRenderState = new BlockOutlineRenderState(crosshair.immutable(), Shapes.block());
        customOutlineRenderers = NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent(crosshair.immutable())).getCustomRenderers();
        submitBlockOutline(new PoseStack(), collector, state);
        return collector;
    }

    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState levelState) {
        BlockOutlineRenderState hit = levelState.blockOutlineRenderState;
        boolean replaced = false;
        for (var renderer : customOutlineRenderers) replaced |= renderer.render(hit, collector, poseStack, levelState);
        if (replaced) return;
        Vec3 cam = levelState.cameraRenderState.pos;
        poseStack.pushPose();
        poseStack.translate(hit.pos().getX() - cam.x, hit.pos().getY() - cam.y, hit.pos().getZ() - cam.z);
        collector.submitShapeOutline(poseStack, hit.shape(), RenderTypes.lines(), 0x66000000,
                minecraft.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth, true);
        poseStack.popPose();
    }
}
