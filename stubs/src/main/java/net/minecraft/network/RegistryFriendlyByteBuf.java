// Stand-in for Minecraft (no registry serves it): plain headless version of what the mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer with separate reader and writer positions. */
public class RegistryFriendlyByteBuf {
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public RegistryFriendlyByteBuf() {
        data = new byte[64];
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        data = bytes.clone();
        writerIndex = bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    private void writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("read past end of buffer");
        return data[readerIndex++];
    }

    private void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    /**
     * Nothing here stops after five bytes, unlike the game's readVarInt, which throws on a longer
     * VarInt.
     */
    private int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** A VarInt byte count, then the UTF-8 bytes. */
    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        for (byte b : bytes) writeByte(b);
    }

    /**
     * The game's readUtf rejects strings over 32767 characters itself; this stub checks only the
     * length against the unread bytes.
     */
    public String readUtf() {
        int length = readVarInt();
        if (length < 0 || length > writerIndex - readerIndex) throw new IndexOutOfBoundsException("bad string length " + length);
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return s;
    }
}
