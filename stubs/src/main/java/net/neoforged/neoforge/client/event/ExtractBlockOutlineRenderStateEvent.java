// Stand-in for NeoForge (no registry serves it): posted on NeoForge.EVENT_BUS while the hovered block's outline
// state is extracted; listeners may add renderers that run when the outline is submitted.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.Event;

public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final BlockPos pos;
    private final List<CustomBlockOutlineRenderer> renderers = new ArrayList<>();

    public ExtractBlockOutlineRenderStateEvent(BlockPos pos) { this.pos = pos; }

    /** Returns true to replace the vanilla outline. */
    @FunctionalInterface
    public interface CustomBlockOutlineRenderer {
        boolean render(BlockOutlineRenderState state, SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState);
    }

    public BlockPos getBlockPos() { return pos; }

    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) { renderers.add(renderer); }

    public List<CustomBlockOutlineRenderer> getCustomRenderers() { return renderers; }
}
