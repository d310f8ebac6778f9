// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.server;

import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** One overworld and the players on it, ticked by whoever runs the server. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final PlayerList playerList = new PlayerList(this);

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }

    public void tickServer(BooleanSupplier hasTime) {
        overworld.tick(hasTime);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
