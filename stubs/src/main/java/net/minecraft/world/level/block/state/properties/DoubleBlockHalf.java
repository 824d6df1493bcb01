// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.state.properties;

/** The half of a two-block-tall plant or door. */
public enum DoubleBlockHalf {
    UPPER, LOWER
}
