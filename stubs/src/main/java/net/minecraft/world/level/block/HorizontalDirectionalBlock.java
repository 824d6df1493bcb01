// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A block facing one of the four horizontal directions. */
public class HorizontalDirectionalBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_54117_ = BlockStateProperties.f_61374_;

    public HorizontalDirectionalBlock(int shape) {
        super(shape);
        with(f_54117_, Direction.NORTH);
    }
}
