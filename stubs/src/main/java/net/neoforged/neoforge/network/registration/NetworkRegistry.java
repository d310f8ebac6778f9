// Stand-in for NeoForge (no registry serves it): the registered payload codecs and client handlers.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = new HashMap<>();
    static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();

    private NetworkRegistry() {
    }

    public static <T extends CustomPacketPayload> void registerClientHandler(CustomPacketPayload.Type<T> type,
            IPayloadHandler<T> handler) {
        CLIENT_HANDLERS.put(type.id(), handler);
    }

    /** Writes the payload with the codec registered for its type. */
    @SuppressWarnings("unchecked")
    public static byte[] encode(CustomPacketPayload payload) {
        var codec = (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) CODECS.get(payload.type().id());
        if (codec == null) throw new IllegalStateException("unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        return buf.toByteArray();
    }

    /** Reads a received payload and gives it to the client handler; a payload with no handler here is dropped. */
    @SuppressWarnings("unchecked")
    public static void handle(Identifier id, byte[] data, IPayloadContext context) {
        var handler = (IPayloadHandler<Object>) CLIENT_HANDLERS.get(id);
        if (handler == null) return;
        handler.handle(CODECS.get(id).decode(new RegistryFriendlyByteBuf(data)), context);
    }
}
