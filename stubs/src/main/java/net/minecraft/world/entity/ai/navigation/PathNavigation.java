// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

/** A mob's current walking goal; pathfinding itself is not rebuilt (the console moves entities). */
public class PathNavigation {
    public @Nullable BlockPos destination;

    /** stop */
    public void m_26573_() {
        destination = null;
    }
}
