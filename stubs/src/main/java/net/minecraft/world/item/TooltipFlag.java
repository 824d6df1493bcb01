// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** NORMAL: plain tooltips */
    TooltipFlag f_256752_ = () -> false;

    /** isAdvanced */
    boolean m_7050_();
}
