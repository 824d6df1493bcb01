package io.github.rennelix.marypoppins.common.painting.journey;

import net.minecraft.core.BlockPos;

/**
 * A box of blocks given as offsets from a session origin; both corners are inclusive.
 */
public record PaintingJourneySceneBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /**
     * The min corner, for example origin (10, 64, 10) with offsets (-2, 0, -2), gives (8, 64, 8).
     */
    public BlockPos min(BlockPos origin) {
        return origin.m_7918_(minX, minY, minZ);
    }

    /** The last block inside the box on every axis. */
    public BlockPos max(BlockPos origin) {
        return origin.m_7918_(maxX, maxY, maxZ);
    }

    /**
     * True when the point lies in one of the box's blocks: a block at the max corner covers up to,
     * but not including, max + 1.
     */
    public boolean contains(BlockPos origin, double x, double y, double z) {
        // With an origin x of 10, a minX of -2 and a maxX of 3, x is accepted from 8 up to, but
        // not including, 14.
        return x >= origin.m_123341_() + minX && x < origin.m_123341_() + maxX + 1
                && y >= origin.m_123342_() + minY && y < origin.m_123342_() + maxY + 1
                && z >= origin.m_123343_() + minZ && z < origin.m_123343_() + maxZ + 1;
    }

    /** The farthest horizontal offset of the box from the origin on either axis. */
    public int horizontalRadius() {
        // Y is ignored. With minX = -5, maxX = 3, minZ = -1 and maxZ = 4, the result is 5.
        return Math.max(Math.max(Math.abs(minX), Math.abs(maxX)), Math.max(Math.abs(minZ), Math.abs(maxZ)));
    }
}
