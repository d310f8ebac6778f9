// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType SAND = of("sand");
    public static final SoundType GLASS = of("glass");
    public static final SoundType WOOL = of("wool");
    public static final SoundType CROP = of("crop");

    private final float volume, pitch;
    private final SoundEvent breakSound;

    private SoundType(float volume, float pitch, SoundEvent breakSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
    }

    /**
     * Every sound type here carries only a break sound, at volume and pitch 1; Minecraft's
     * SoundType also holds step, place, hit and fall sounds.
     */
    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, new SoundEvent(Identifier.withDefaultNamespace("block." + name + ".break")));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
}
