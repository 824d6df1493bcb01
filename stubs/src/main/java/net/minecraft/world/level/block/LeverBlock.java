// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A lever: attached face, facing, powered. */
public class LeverBlock extends HorizontalDirectionalBlock {
    /** FACE */
    public static final Property<AttachFace> f_53179_ = BlockStateProperties.f_61376_;
    /** POWERED */
    public static final Property<Boolean> f_54622_ = BlockStateProperties.POWERED;

    public LeverBlock() {
        super(OPEN);
        with(f_53179_, AttachFace.WALL);
        with(f_54622_, false);
    }
}
