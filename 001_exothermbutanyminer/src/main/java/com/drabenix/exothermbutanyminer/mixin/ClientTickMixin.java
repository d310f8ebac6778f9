package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.client.ExothermButAnyminerClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client tick hook: runs the key handling and mode flash ({@link ExothermButAnyminerClient#tick})
 * at the TAIL of {@code Minecraft.tick}.
 */
@Environment(EnvType.CLIENT)
@Mixin(Minecraft.class)
public abstract class ClientTickMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void exotherm$clientTick(CallbackInfo ci) {
        try {
            ExothermButAnyminerClient.tick((Minecraft) (Object) this);
        } catch (Throwable ignored) {
            // Fail open: a key-handling error must never stop the client tick.
        }
    }
}
