// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface ByteBufCodecs {
    int MAX_STRING_LENGTH = 32767;

    /** A UTF-8 string of at most 32767 chars, as the game's network strings are. */
    StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(RegistryFriendlyByteBuf buf) {
            String s = buf.readUtf();
            if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long: " + s.length());
            return s;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, String s) {
            if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too big: " + s.length());
            buf.writeUtf(s);
        }
    };
}
