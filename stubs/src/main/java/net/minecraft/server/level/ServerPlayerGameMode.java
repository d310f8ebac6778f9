// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/** A player's block breaking: digging over ticks (host's "mine") and the break itself. */
public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private BlockPos destroyPos;
    private float destroyProgress;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = (ServerLevel) player.level();
    }

    /** Starts digging: the block's progress per tick is added now and on each later tick; at 1 it breaks. */
    public void startDestroyBlock(BlockPos pos) {
        destroyPos = pos.immutable();
        destroyProgress = 0;
        tick();
    }

    public boolean isDestroyingBlock() { return destroyPos != null; }

    public void tick() {
        if (destroyPos == null) return;
        BlockState state = level.getBlockState(destroyPos);
        float perTick = player.isCreative() ? 1 : state.getDestroyProgress(player, level, destroyPos);
        if (state.isAir() || perTick <= 0) {
            destroyPos = null;
            return;
        }
        destroyProgress += perTick;
        if (destroyProgress < 1) return;
        BlockPos pos = destroyPos;
        destroyPos = null;
        destroyBlock(pos);
    }

    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Adventure mode breaks only what the held item's can_break names.
        if (state.isAir() || !player.mayBuild() && !player.getMainHandItem().canBreakInAdventureMode(state)) return false;
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        if (player.isCreative()) return level.removeBlock(pos, false);
        ItemStack hand = player.getMainHandItem();
        ItemStack tool = hand.copy();
        boolean canHarvest = player.hasCorrectToolForDrops(state);
        hand.mineBlock(level, state, pos, player);
        if (level.removeBlock(pos, false) && canHarvest) Block.dropResources(state, level, pos, be, player, tool);
        return true;
    }
}
