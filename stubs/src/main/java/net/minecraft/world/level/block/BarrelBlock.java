// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/** A barrel: a container facing any of the six directions. */
public class BarrelBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_49042_ = BlockStateProperties.FACING;

    public BarrelBlock() {
        super(FULL);
        // Unlike the game's barrel, no open property.
        with(f_49042_, Direction.NORTH);
        entity(BarrelBlockEntity::new);
    }
}
