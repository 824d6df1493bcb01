// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A ladder, facing away from the wall it hangs on. */
public class LadderBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_54337_ = BlockStateProperties.f_61374_;

    public LadderBlock() {
        super(PARTIAL);
        // No waterlogged property, unlike the game.
        with(f_54337_, Direction.NORTH);
    }
}
