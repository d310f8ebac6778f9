// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundCustomReportDetailsPacket;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The client's end of the link. */
public class ClientCommonPacketListenerImpl {
    protected Minecraft minecraft;
    protected Map<String, String> customReportDetails = Map.of();
    private final Connection connection;

    public ClientCommonPacketListenerImpl(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
        connection.clientListener = this;
    }

    public void handleCustomReportDetails(ClientboundCustomReportDetailsPacket packet) {
        customReportDetails = packet.details();
    }

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handle(packet.id(), packet.data(), connection::enqueueWork);
    }

    /** The link is closed; the client's own state is reset by Minecraft.disconnect(), which starts every disconnect here. */
    public void onDisconnect(DisconnectionDetails details) {
    }
}
