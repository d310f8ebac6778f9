// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent SWEET_BERRY_BUSH_PICK_BERRIES = register("block.sweet_berry_bush.pick_berries");
    public static final SoundEvent CAVE_VINES_PICK_BERRIES = register("block.cave_vines.pick_berries");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }
}
