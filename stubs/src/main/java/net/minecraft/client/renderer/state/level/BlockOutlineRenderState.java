// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The hovered block and its outline shape, as extracted for one frame. */
public record BlockOutlineRenderState(BlockPos pos, VoxelShape shape) {
}
