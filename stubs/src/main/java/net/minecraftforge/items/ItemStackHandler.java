// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.INBTSerializable;

/** A list of stacks; saved as {Items:[{Slot, id, Count, tag}...], Size}. */
public class ItemStackHandler implements IItemHandlerModifiable, INBTSerializable<CompoundTag> {
    protected List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        setSize(size);
    }

    /** Empties the handler and gives it size slots. */
    public void setSize(int size) {
        stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_));
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    /**
     * Unlike Forge, which calls onContentsChanged after storing the stack, this stub runs no
     * change hook.
     */
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
    }

    public int getSlotLimit(int slot) {
        return 64;
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    public CompoundTag serializeNBT() {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).m_41619_()) continue;
            CompoundTag item = new CompoundTag();
            item.m_128405_("Slot", i);
            items.add(stacks.get(i).m_41739_(item));
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", items);
        tag.m_128405_("Size", stacks.size());
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // Forge ends deserializeNBT by calling onLoad; this stub has no load hook.
        setSize(tag.m_128425_("Size", 3) ? tag.m_128451_("Size") : stacks.size());
        ListTag items = tag.m_128437_("Items", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            int slot = item.m_128451_("Slot");
            if (slot >= 0 && slot < stacks.size()) stacks.set(slot, ItemStack.m_41712_(item));
        }
    }
}
