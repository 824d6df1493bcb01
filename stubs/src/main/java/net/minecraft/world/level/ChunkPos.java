// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level;

/** A chunk's coordinates (block coordinates >> 4). */
public class ChunkPos {
    /** x, z */
    public final int f_45578_, f_45579_;

    public ChunkPos(int x, int z) {
        f_45578_ = x;
        f_45579_ = z;
    }

    /** asLong: x in the low 32 bits, z in the high */
    public static long m_45589_(int x, int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    public int hashCode() {
        // Hashes the packed long, unlike the game's ChunkPos.
        return Long.hashCode(m_45589_(f_45578_, f_45579_));
    }

    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
