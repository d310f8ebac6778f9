// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.sounds;

public enum SoundSource { BLOCKS }
