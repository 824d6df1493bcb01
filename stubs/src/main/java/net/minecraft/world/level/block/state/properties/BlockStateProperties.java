// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared block-state properties. */
public class BlockStateProperties {
    /** HORIZONTAL_FACING */
    public static final Property<Direction> f_61374_ = new Property<>("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /** ATTACH_FACE */
    public static final Property<AttachFace> f_61376_ = new Property<>("face", AttachFace.values());
    /** PERSISTENT (leaves that never decay) */
    public static final Property<Boolean> f_61447_ = bool("persistent");
    /** HANGING (lanterns) */
    public static final Property<Boolean> f_61435_ = bool("hanging");
    public static final Property<Direction> FACING = new Property<>("facing", Direction.values());
    public static final Property<Boolean> LIT = bool("lit"), POWERED = bool("powered");
    public static final Property<DoubleBlockHalf> HALF = new Property<>("half", DoubleBlockHalf.values());

    private static Property<Boolean> bool(String name) {
        return new Property<>(name, true, false);
    }
}
