// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

/** A door, two blocks tall in the game; never chained. */
public class DoorBlock extends Block {
    public DoorBlock(Properties properties) { super(properties); }
}
