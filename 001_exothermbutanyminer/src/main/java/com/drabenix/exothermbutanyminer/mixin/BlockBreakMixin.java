package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.ExothermButAnyminer;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Break-event hook. Taps {@code ServerPlayerGameMode.destroyBlock} HEAD (to capture the block and
 * let the mod veto the break) and RETURN (to fire the after-break event on success). Every entry
 * into our code is guarded so a mod-logic error can never break vanilla's break processing.
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class BlockBreakMixin {

    // The level + player being broken, for the HEAD/RETURN break events.
    @Shadow protected ServerLevel level;
    @Shadow protected ServerPlayer player;

    // Per-thread stack of captures so nested destroyBlock calls pair each RETURN with its own HEAD.
    private record BreakCapture(BlockState state, BlockEntity entity) {}
    /**
     * Each thread gets its own stack, so a HEAD and its RETURN always pair on the thread that ran
     * destroyBlock.
     */
    private static final ThreadLocal<Deque<BreakCapture>> CAPTURES =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void exotherm$beforeBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        BlockState state = null;
        BlockEntity entity = null;
        try {
            // State and block entity are read before the break, because after destroyBlock the
            // position no longer holds them and RETURN needs them.
            state = this.level.getBlockState(pos);
            entity = this.level.getBlockEntity(pos);
        } catch (Throwable ignored) {
            // The capture is best-effort: a null state just skips the break events.
        }
        // The capture is pushed even when the reads failed, so every RETURN has its own entry to
        // pop and nested calls stay paired.
        CAPTURES.get().push(new BreakCapture(state, entity));
        try {
            // Let the mod veto the break.
            ExothermButAnyminer mod = ExothermButAnyminer.get();
            if (mod != null && state != null
                    && !mod.onBlockBreakStarting(this.level, this.player, pos, state, entity)) {
                // Setting a return value on this cancellable callback makes destroyBlock return
                // false without breaking the block. RETURN does not run then, so its pop is done
                // here.
                CAPTURES.get().pop();
                cir.setReturnValue(false);
            }
        } catch (Throwable ignored) {
            // Fail open: a veto-event error must not block vanilla's break.
        }
    }

    @Inject(method = "destroyBlock", at = @At("RETURN"))
    private void exotherm$afterBreak(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // Pop the capture this call's HEAD pushed, then fire the after-break event if the break
        // succeeded.
        BreakCapture capture = null;
        try {
            Deque<BreakCapture> stack = CAPTURES.get();
            // A RETURN with no pushed capture pops nothing and fires no event.
            if (!stack.isEmpty()) capture = stack.pop();
        } catch (Throwable ignored) {
            // Nothing to fire without a capture; the break itself already completed.
        }
        try {
            Boolean ok = cir.getReturnValue();
            ExothermButAnyminer mod = ExothermButAnyminer.get();
            // ok is checked for null before unboxing. Only a break that returned true and had a
            // captured state fires onBlockBroken.
            if (mod != null && ok != null && ok && capture != null && capture.state() != null) {
                mod.onBlockBroken(this.level, this.player, pos, capture.state(), capture.entity());
            }
        } catch (Throwable ignored) {
            // Fail open: an after-break event error must not undo an already-completed break.
        }
    }
}
