// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A redstone lamp, lit or not. */
public class RedstoneLampBlock extends Block {
    /** LIT */
    public static final Property<Boolean> f_55654_ = BlockStateProperties.LIT;

    public RedstoneLampBlock() {
        super(FULL);
        with(f_55654_, false);
    }
}
