// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

import java.util.List;

/** One block per dye colour (stained glass, panes), in dye order. */
public record DyedBlocks(List<Block> asList) {}
