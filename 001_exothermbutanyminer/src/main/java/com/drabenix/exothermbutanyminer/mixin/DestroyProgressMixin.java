package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.ChainBreaker;
import com.drabenix.exothermbutanyminer.ChainHardness;
import com.drabenix.exothermbutanyminer.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Multi-break breaking speed. Scales vanilla's break-progress value down to the combined chain
 * break time ({@link ChainHardness#combinedChainTicks}) when a chain, tunnel or chunk break would
 * apply, so the progress meter and break timing reflect the whole group. Never makes a break faster
 * than vanilla.
 */
@Mixin(value = BlockBehaviour.BlockStateBase.class, remap = false)
public abstract class DestroyProgressMixin {

    @Inject(method = "getDestroyProgress", at = @At("RETURN"), cancellable = true)
    private void exotherm$scaleToChain(Player player, BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        float vanilla = cir.getReturnValue();
        // Zero or negative progress means the block cannot be broken this way, and it is left as
        // vanilla returned it.
        if (player == null || vanilla <= 0.0F) return;
        // A hardness computation in progress queries plain vanilla progress.
        if (ChainHardness.isComputing()) return;
        // Callers may pass a plain BlockGetter. The chain computation needs a real Level, so
        // anything else keeps vanilla's value.
        if (!(level instanceof Level realLevel)) return;
        // Casting through Object is needed because the mixin class is not statically a BlockState.
        BlockState state = (BlockState) (Object) this;
        // Crops and vertical plants keep vanilla's progress.
        if (ChainBreaker.isMatureCrop(state) || ChainBreaker.isVerticalPlant(state)
                || ChainBreaker.isCrop(state) || ChainBreaker.isSugarCane(state)) return;
        // Multiblocks keep vanilla's progress.
        if (ChainBreaker.isMultiblock(state)) return;
        // Chain: needs a held, correct tool on a log or veinable block.
        boolean sneaking = player.isShiftKeyDown();
        // All three modes require Config.hardnessScalingEnabled. With it off, this method never
        // changes the value.
        boolean wantChain = Config.hardnessScalingEnabled && Config.shouldChain(sneaking)
                && !player.getMainHandItem().isEmpty()
                && ChainBreaker.hasCorrectTool(state, player.getMainHandItem())
                && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state));
        // Tunnel: any held item, excluding logs, leaves and block-entity blocks.
        boolean wantTunnel = Config.hardnessScalingEnabled && Config.shouldTunnel(sneaking)
                && !ChainBreaker.isLog(state) && !ChainBreaker.isLeaves(state)
                && !(state.getBlock() instanceof EntityBlock)
                && !player.getMainHandItem().isEmpty();
        // Chunk: logs or veinable blocks, either punchable by hand or with the correct tool.
        boolean wantChunk = Config.hardnessScalingEnabled && Config.shouldChunk(sneaking)
                && (ChainBreaker.isLog(state) || ChainBreaker.isVeinable(state))
                && (player.getMainHandItem().isEmpty()
                        ? ChainBreaker.isPunchable(state)
                        : ChainBreaker.hasCorrectTool(state, player.getMainHandItem()));
        // If no mode applies, vanilla's value is kept without the cost of the chain computation.
        if (!wantChain && !wantTunnel && !wantChunk) return;
        float chainTicks = ChainHardness.combinedChainTicks(realLevel, pos, state, player);
        // Zero or negative chain ticks would make 1/chainTicks infinite or negative, so vanilla's
        // value is kept.
        if (chainTicks <= 0.0F) return;
        // Example: vanilla 0.25 per tick (4 ticks) with chainTicks 20 gives min(0.25, 0.05) =
        // 0.05. With chainTicks 2, 1/2 = 0.5 loses to 0.25, so a group never breaks faster than
        // one block.
        cir.setReturnValue(Math.min(vanilla, 1.0F / chainTicks));
    }
}
