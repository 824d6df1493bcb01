// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core;

/** The six faces, with their unit steps and horizontal (2D) index south 0, west 1, north 2, east 3. */
public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int x, y, z, data2d;

    Direction(int x, int y, int z, int data2d) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.data2d = data2d;
    }

    /** getStepX */
    public int m_122429_() {
        return x;
    }

    /** getStepY */
    public int m_122430_() {
        return y;
    }

    /** getStepZ */
    public int m_122431_() {
        return z;
    }

    /** getOpposite */
    public Direction m_122424_() {
        return values()[ordinal() ^ 1];
    }

    /** get2DDataValue (-1 for up/down) */
    public int m_122416_() {
        return data2d;
    }

    /** from2DDataValue */
    public static Direction m_122407_(int i) {
        return BY_2D[Math.abs(i % 4)];
    }

    /** getAxis */
    public Axis m_122434_() {
        return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
    }

    public enum Axis { X, Y, Z }
}
