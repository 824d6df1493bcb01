// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Column heights. */
public class Heightmap {
    /** Which blocks a heightmap counts. */
    public enum Types {
        WORLD_SURFACE(s -> !s.m_60795_()),
        MOTION_BLOCKING(s -> s.m_60734_().shape != Block.OPEN),
        MOTION_BLOCKING_NO_LEAVES(s -> s.m_60734_().shape != Block.OPEN && !(s.m_60734_() instanceof LeavesBlock));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        public boolean counts(BlockState s) {
            return counts.test(s);
        }
    }
}
