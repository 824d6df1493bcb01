// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

/** A plant standing on the ground (flowers, saplings, bushes). */
public class BushBlock extends Block {
    public BushBlock(int shape) {
        super(shape);
    }
}
