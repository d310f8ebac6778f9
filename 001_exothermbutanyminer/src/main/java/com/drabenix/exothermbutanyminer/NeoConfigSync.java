/*
 * Sends the config as one JSON string from the server to a player and applies it on a client only
 * when that client is not hosting the world. registerPayloads declares the channel and codec,
 * registerClientPayloads attaches the client handler, and sendTo builds and sends the payload.
 * Each step swallows or logs its own failure, so the game keeps running without sync.
 */
package com.drabenix.exothermbutanyminer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-to-client config sync via {@link ConfigPayload}, encoded with
 * {@code StreamCodec.composite}.
 */
public final class NeoConfigSync {

    private NeoConfigSync() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        try {
            // optional() lets peers that lack this channel still connect, so sync never blocks a
            // join.
            event.registrar("1").optional().playToClient(ConfigPayload.TYPE, ConfigPayload.CODEC);
        } catch (Throwable t) {
            Anyminer.LOGGER.warn("[EXOTHERM-BUT-ANYMINER] config sync unavailable", t);
        }
    }

    @SubscribeEvent
    public static void registerClientPayloads(RegisterClientPayloadHandlersEvent event) {
        try {
            // Singleplayer already shares the host's config; only remote servers apply the sync.
            event.register(ConfigPayload.TYPE, (packet, context) -> {
                boolean single = true;
                try {
                    // Reflection keeps the client class out of this common class's linkage.
                    Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
                    Object inst = mc.getMethod("getInstance").invoke(null);
                    Object server = inst.getClass().getMethod("getSingleplayerServer").invoke(inst);
                    // A non-null integrated server means this client hosts the world, so the
                    // packet is ignored.
                    single = server != null;
                } catch (Throwable ignore) {
                    // If the lookup fails, the packet is treated as singleplayer so the local
                    // config is left untouched.
                    single = true;
                }
                if (!single) {
                    // The packet handler may not run on the main thread, so enqueueWork moves the
                    // config change onto it.
                    context.enqueueWork(() -> Config.applySyncJson(packet.json()));
                }
            });
        } catch (Throwable ignored) {
            // Sync is optional; registration failures are ignored.
        }
    }

    /**
     * Any failure here, such as the channel not being registered, is dropped so the player's
     * session is not disrupted.
     */
    public static void sendTo(ServerPlayer player) {
        try {
            PacketDistributor.sendToPlayer(player, new ConfigPayload(Config.toSyncJson()));
        } catch (Throwable ignored) {
        }
    }

    public record ConfigPayload(String json) implements CustomPacketPayload {
        public static final Type<ConfigPayload> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("exothermbutanyminer", "config"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ConfigPayload> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, ConfigPayload::json, ConfigPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
