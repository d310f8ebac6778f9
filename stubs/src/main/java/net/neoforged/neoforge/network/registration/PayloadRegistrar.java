// Stand-in for NeoForge (no registry serves it): registers payload types with their codecs.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class PayloadRegistrar {
    /** Optional payloads do not stop a peer without them from connecting; both ends here always have them. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        NetworkRegistry.CODECS.put(type.id(), codec);
        return this;
    }
}
