// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.state.properties;

/** Where a face-attached block (lever, button, grindstone) hangs. */
public enum AttachFace {
    FLOOR, WALL, CEILING
}
