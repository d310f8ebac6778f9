package com.drabenix.exothermbutanyminer.mixin;

import com.drabenix.exothermbutanyminer.client.ConfigSyncClient;
import com.drabenix.exothermbutanyminer.client.ExothermButAnyminerClient;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.protocol.common.ClientboundCustomReportDetailsPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client applies the server's config sync when a custom-report-details packet carries it
 * ({@link ConfigSyncClient}). The logic runs at {@code TAIL}, after vanilla has handled the packet.
 * Disconnect is injected separately for the cleanup.
 */
@Environment(EnvType.CLIENT)
@Mixin(ClientCommonPacketListenerImpl.class)
public abstract class ClientSyncMixin {

    @Shadow protected Minecraft minecraft;
    /**
     * Vanilla has already stored this packet's details here by TAIL, so sync keys must be stripped
     * from this field after the fact.
     */
    @Shadow protected Map<String, String> customReportDetails;

    @Inject(method = "handleCustomReportDetails", at = @At("TAIL"))
    private void exotherm$applySync(ClientboundCustomReportDetailsPacket packet, CallbackInfo ci) {
        try {
            if (packet == null || packet.details() == null) return;
            // Packets without sync keys are left entirely to vanilla.
            if (!ConfigSyncClient.carriesSync(packet.details())) return;

            ConfigSyncClient.apply(packet.details(), this.minecraft);
            // Strip the sync keys from the stored report details; apply() has already consumed them.
            try {
                // LinkedHashMap keeps the remaining report keys in their original order.
                Map<String, String> kept = new LinkedHashMap<>();
                for (Map.Entry<String, String> entry : this.customReportDetails.entrySet()) {
                    if (ConfigSyncClient.isSyncKey(entry.getKey())) continue;
                    kept.put(entry.getKey(), entry.getValue());
                }
                // The field is replaced with a new map instead of removing entries from the map
                // being iterated.
                this.customReportDetails = kept;
            } catch (Throwable ignored) {
                // Fail safe: a failed strip only leaves the sync keys in the details map.
            }
        } catch (Throwable ignored) {
            // Never let client sync logic disturb the connection.
        }
    }

    @Inject(method = "onDisconnect", at = @At("TAIL"))
    private void exotherm$clearSync(DisconnectionDetails details, CallbackInfo ci) {
        try {
            // Runs at TAIL, after vanilla's disconnect handling has finished.
            ExothermButAnyminerClient.onDisconnect();
        } catch (Throwable ignored) {
            // cleanup is best-effort
        }
    }
}
