// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private boolean disconnected;

    public ServerPlayer(ServerLevel level) {
        super(level);
        gameMode = new ServerPlayerGameMode(this);
    }

    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    /**
     * In this stub counts stay in the player's own map, not the game's stats counter.
     */
    public void awardStat(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    @Override
    public void tick() {
        super.tick();
        gameMode.tick();
    }
}
