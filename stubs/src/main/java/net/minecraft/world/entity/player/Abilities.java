// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild: creative, items are not used up */
    public boolean f_35937_;
}
