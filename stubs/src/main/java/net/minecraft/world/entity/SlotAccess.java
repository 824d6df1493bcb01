// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** One item slot of an entity. */
public interface SlotAccess {
    /** get */
    ItemStack m_142196_();

    /** set */
    boolean m_142104_(ItemStack stack);
}
