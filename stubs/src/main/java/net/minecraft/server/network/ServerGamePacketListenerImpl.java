// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of a player's link. */
public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final Connection connection;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.serverListener = this;
    }

    /** Queues the packet for the client's next tick. */
    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void onDisconnect(DisconnectionDetails details) {
        player.disconnect();
        server.getPlayerList().remove(player);
    }
}
