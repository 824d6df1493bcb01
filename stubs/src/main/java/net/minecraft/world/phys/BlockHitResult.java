// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    /**
     * No getBlockPos here, unlike Minecraft.
     */
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos) {
        super(location);
        this.direction = direction;
        this.pos = pos;
    }

    /** getDirection: the face hit */
    public Direction m_82434_() {
        return direction;
    }

}
