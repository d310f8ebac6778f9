// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network.protocol.common;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.Identifier;

/** A mod payload as it crosses the link: its type id and the bytes its StreamCodec wrote. */
public record ClientboundCustomPayloadPacket(Identifier id, byte[] data) implements Packet<ClientCommonPacketListenerImpl> {
    @Override
    public void handle(ClientCommonPacketListenerImpl listener) {
        listener.handleCustomPayload(this);
    }
}
