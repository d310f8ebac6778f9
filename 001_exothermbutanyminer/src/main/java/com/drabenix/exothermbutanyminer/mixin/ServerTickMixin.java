package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.ExothermButAnyminer;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server tick hook: runs {@code ExothermButAnyminer.serverTick} at the TAIL of
 * {@code MinecraftServer.tickServer}, after the levels have ticked.
 */
@Mixin(MinecraftServer.class)
public abstract class ServerTickMixin {

    @Inject(method = "tickServer", at = @At("TAIL"))
    private void exotherm$serverTick(BooleanSupplier hasTime, CallbackInfo ci) {
        try {
            ExothermButAnyminer mod = ExothermButAnyminer.get();
            if (mod != null) mod.serverTick((MinecraftServer) (Object) this);
        } catch (Throwable ignored) {
            // Fail open: a chain-tick error must never stop the server tick.
        }
    }
}
