// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's items: slots 0-35 main (0-8 the hotbar), 36-39 armour (feet..head), 40 the offhand. */
public class Inventory implements Container {
    /** items */
    public final List<ItemStack> f_35974_ = slots(36);
    /** armor */
    public final List<ItemStack> f_35975_ = slots(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = slots(1);
    /** selected hotbar slot */
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> slots(int n) {
        ItemStack[] stacks = new ItemStack[n];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    private List<ItemStack> part(int slot) {
        return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
    }

    private static int index(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() { return f_35974_.get(f_35977_); }

    @Override
    public int m_6643_() { return 41; }
    @Override
    public ItemStack m_8020_(int slot) { return part(slot).get(index(slot)); }
    @Override
    public void m_6836_(int slot, ItemStack stack) { part(slot).set(index(slot), stack); }
    /**
     * Empty here, while the real class counts each change.
     */
    @Override
    public void m_6596_() {
    }
    @Override
    public boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }
    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot), taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        return taken;
    }
    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }
    @Override
    public boolean m_6542_(Player player) { return player == this.player && player.m_6084_(); }
    @Override
    public void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
    }

    /** add: merges into matching stacks, then fills free main slots; the stack shrinks by what fit. True when all fit. */
    public boolean m_36054_(ItemStack stack) {
        // The real class tries the selected slot and the offhand first when merging; here only
        // main slots 0-35 are used, in order.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 && !slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                    int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                    slot.m_41769_(moved);
                    stack.m_41774_(moved);
                } else if (pass == 1 && slot.m_41619_()) {
                    int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                    ItemStack put = stack.m_41777_();
                    put.m_41764_(moved);
                    f_35974_.set(i, put);
                    stack.m_41774_(moved);
                }
            }
        }
        return stack.m_41619_();
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            CompoundTag t = m_8020_(i).m_41739_(new CompoundTag());
            // The real class saves armour as slots 100-103 and the offhand as slot 150, as bytes;
            // here the slot is the plain index.
            t.m_128405_("Slot", i);
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) m_6836_(list.m_128728_(i).m_128451_("Slot"), ItemStack.m_41712_(list.m_128728_(i)));
    }
}
