package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.ConfigSync;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Join hook: sends the server's config to each player ({@link ConfigSync#sendTo}) at the TAIL of
 * {@code PlayerList.placeNewPlayer}, once the player is in the game.
 */
@Mixin(PlayerList.class)
public abstract class PlayerJoinMixin {

    @Inject(method = "placeNewPlayer", at = @At("TAIL"))
    private void exotherm$syncConfig(Connection connection, ServerPlayer player, CallbackInfo ci) {
        try {
            ConfigSync.sendTo(player);
        } catch (Throwable ignored) {
            // Fail open: a failed sync must never stop the join.
        }
    }
}
