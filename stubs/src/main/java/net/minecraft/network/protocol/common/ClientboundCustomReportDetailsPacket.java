// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network.protocol.common;

import java.util.Map;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;

public record ClientboundCustomReportDetailsPacket(Map<String, String> details)
        implements Packet<ClientCommonPacketListenerImpl> {
    @Override
    public void handle(ClientCommonPacketListenerImpl listener) {
        listener.handleCustomReportDetails(this);
    }
}
