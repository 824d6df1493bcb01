// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Leaves; persistent ones (placed by hand) never decay. */
public class LeavesBlock extends Block {
    public LeavesBlock() {
        super(FULL);
        with(BlockStateProperties.f_61447_, false);
    }
}
