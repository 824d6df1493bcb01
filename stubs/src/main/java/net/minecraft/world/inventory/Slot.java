// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One place of a menu, showing one slot of a container at x, y of the screen. */
public class Slot {
    private final int slot;
    /** container */
    public final Container f_40218_;
    /** index: position in the menu's slot list */
    public int f_40219_;
    /** x, y */
    public final int f_40220_, f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        f_40218_ = container;
        this.slot = slot;
        f_40220_ = x;
        f_40221_ = y;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** onTake: after the player took stack out */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    /** getMaxStackSize for this stack */
    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    /** remove: takes up to amount out */
    public ItemStack m_6201_(int amount) {
        return f_40218_.m_7407_(slot, amount);
    }
}
