// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The world border: the vanilla default, centred on 0,0 and 59,999,968 blocks wide. */
public class WorldBorder {
    /**
     * Fixed here; it cannot be moved or resized.
     */
    private final double centerX = 0, centerZ = 0, size = 5.9999968E7;

    /** isWithinBounds */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() + 1 > centerX - half && pos.m_123341_() < centerX + half
                && pos.m_123343_() + 1 > centerZ - half && pos.m_123343_() < centerZ + half;
    }
}
