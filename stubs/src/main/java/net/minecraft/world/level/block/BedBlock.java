// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

/** A bed, two blocks long in the game; never chained. */
public class BedBlock extends Block {
    public BedBlock(Properties properties) { super(properties); }
}
