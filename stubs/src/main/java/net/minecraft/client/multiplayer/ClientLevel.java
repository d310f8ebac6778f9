// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

/**
 * The client's copy of a server level. Server and client share one process here, so the chunks and
 * border the client would be sent are read straight from that level.
 */
public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(true);
        this.server = server;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return server.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return server.getBlockEntity(pos); }
    @Override public boolean hasChunkAt(BlockPos pos) { return server.hasChunkAt(pos); }
    @Override public WorldBorder getWorldBorder() { return server.getWorldBorder(); }
}
