// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.resources.ResourceLocation;

/** A growable byte array read back in the order written (big-endian like netty). */
public class FriendlyByteBuf {
    /**
     * Unlike the game's class, this is not a netty ByteBuf: only the methods shown here exist.
     */
    private byte[] bytes = new byte[64];
    private int writer, reader;

    public int readableBytes() {
        return writer - reader;
    }

    public FriendlyByteBuf writeByte(int b) {
        if (writer == bytes.length) bytes = Arrays.copyOf(bytes, writer * 2);
        bytes[writer++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("stand-in: read past the end of the buffer");
        return bytes[reader++];
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        return writeByte(b ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeLong(long v) {
        for (int s = 56; s >= 0; s -= 8) writeByte((int) (v >> s));
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int k = 0; k < 8; k++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    /** writeVarInt: 7 bits a byte, high bit set while more follow */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new RuntimeException("VarInt too big");
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeUtf: VarInt byte length, then UTF-8 */
    public FriendlyByteBuf m_130070_(String s) {
        // No length limit is checked here; the game's writeUtf and readUtf reject strings over
        // 32767 characters.
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int n = m_130242_();
        if (n < 0 || n > readableBytes()) throw new RuntimeException("stand-in: bad string length " + n);
        String s = new String(bytes, reader, n, StandardCharsets.UTF_8);
        reader += n;
        return s;
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    /** writeEnum, by ordinal */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }
}
