// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The in-process link between a server player's listener and the client's: packets wait here for the next client tick. */
public class Connection {
    private final Queue<Packet<?>> pending = new ArrayDeque<>();
    private final Queue<Runnable> work = new ArrayDeque<>();
    public ServerGamePacketListenerImpl serverListener;
    public ClientCommonPacketListenerImpl clientListener;
    private boolean connected = true;

    public void send(Packet<?> packet) {
        if (connected) pending.add(packet);
    }

    /** Work a packet handler queued for the client's main thread: it runs at the next deliver(). */
    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Called by the client each tick: runs the work queued last tick, then hands the waiting packets over in order. */
    @SuppressWarnings("unchecked")
    public void deliver() {
        List<Runnable> due = List.copyOf(work);
        work.clear();
        due.forEach(Runnable::run);
        Packet<?> packet;
        while (connected && (packet = pending.poll()) != null) {
            ((Packet<ClientCommonPacketListenerImpl>) packet).handle(clientListener);
        }
    }

    /** Closes the link: both ends hear about it, undelivered packets are dropped. */
    public void disconnect(DisconnectionDetails details) {
        if (!connected) return;
        connected = false;
        pending.clear();
        work.clear();
        if (serverListener != null) serverListener.onDisconnect(details);
        if (clientListener != null) clientListener.onDisconnect(details);
    }
}
