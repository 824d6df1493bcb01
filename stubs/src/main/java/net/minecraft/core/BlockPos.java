// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

/** An immutable block position. */
public class BlockPos {
    private final int x, y, z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing: the block holding a point */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** betweenClosed: every position of the box with these corners, x fastest then y then z */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // Each position here is a new object; the game yields one mutable position reused at every
        // step.
        List<BlockPos> all = new ArrayList<>();
        for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++)
            for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
                for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++) all.add(new BlockPos(x, y, z));
        return all;
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** offset */
    public BlockPos m_121955_(BlockPos o) {
        return m_7918_(o.x, o.y, o.z);
    }

    /** relative */
    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    /** above */
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    /** above(n) */
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_6630_(-1);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
