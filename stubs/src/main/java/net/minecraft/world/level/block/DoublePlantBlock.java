// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** A plant two blocks tall: lower half and upper half. */
public class DoublePlantBlock extends BushBlock {
    public DoublePlantBlock() {
        super(OPEN);
        with(BlockStateProperties.HALF, DoubleBlockHalf.LOWER);
    }

    /** placeAt: sets the lower half here and the upper half above */
    public static void m_153173_(Level level, BlockState state, BlockPos pos, int flags) {
        // Waterlogging is not copied to either half, unlike the game.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.HALF, DoubleBlockHalf.LOWER), flags);
        level.m_7731_(pos.m_7494_(), state.m_61124_(BlockStateProperties.HALF, DoubleBlockHalf.UPPER), flags);
    }
}
