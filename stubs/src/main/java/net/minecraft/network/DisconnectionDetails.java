// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network;

import net.minecraft.network.chat.Component;

public record DisconnectionDetails(Component reason) {
}
