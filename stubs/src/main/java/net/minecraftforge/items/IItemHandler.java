// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots. */
public interface IItemHandler {
    /**
     * Lacks Forge's insertItem and extractItem.
     */
    int getSlots();

    ItemStack getStackInSlot(int slot);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
