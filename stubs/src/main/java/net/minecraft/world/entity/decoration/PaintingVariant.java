// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

/** A painting motive: its size in pixels (16 per block). */
public class PaintingVariant {
    private final int width, height;

    public PaintingVariant(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** getWidth */
    public int m_218908_() { return width; }
    /** getHeight */
    public int m_218909_() { return height; }
}
