// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** The slots a player works with while a container is open, and the stack on the cursor. */
public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int id) {
        this.menuType = menuType;
        f_38840_ = id;
    }

    /** getType */
    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** quickMoveStack: shift-click on a slot; gives the moved stack's former copy, or EMPTY when nothing moved */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** getCarried: the stack on the cursor */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried */
    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    /** Host: the player's link that broadcastChanges sends through (set on a player's server menu; null on a client's) */
    public Runnable synchronizer;

    /** broadcastChanges: sends the slots and the cursor stack to the player's client */
    public void m_38946_() {
        if (synchronizer != null) synchronizer.run();
    }

    /** Host helper: this client menu takes the contents the server's menu sent (slots in order, then the cursor). */
    public void setContents(AbstractContainerMenu server) {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack sent = server.f_38839_.get(i).m_7993_();
            if (f_38839_.get(i).m_7993_() != sent) f_38839_.get(i).m_5852_(sent.m_41777_());
        }
        carried = server.carried.m_41777_();
    }

    /** removed: on close the cursor stack goes back to the inventory, the rest is dropped */
    public void m_6877_(Player player) {
        // Unlike Minecraft, this runs for any player, living or dead. Minecraft acts only for a
        // server player and drops the cursor stack when that player is dead or has disconnected.
        if (!carried.m_41619_() && !player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    /** moveItemStackTo: into slots start..end-1 (backwards if reverse), onto equal stacks, then one empty slot */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && stack.m_41741_() > 1 && !there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(there) - there.m_41613_());
                    if (n > 0) {
                        stack.m_41774_(n);
                        there.m_41769_(n);
                        slot.m_6654_();
                        moved = true;
                    }
                } else if (pass == 1 && there.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(slot.m_5866_(stack)));
                    return true;
                }
            }
        }
        return moved;
    }

    /** Host helper: a left click on slot index (take, put, merge or swap with the cursor), or a shift-click. */
    public void clicked(int index, boolean shift, Player player) {
        Slot slot = f_38839_.get(index);
        ItemStack there = slot.m_7993_();
        if (shift) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, index);
            while (!moved.m_41619_() && slot.m_7993_().m_150930_(moved.m_41720_())) moved = m_7648_(player, index);
        } else if (carried.m_41619_()) {
            if (there.m_41619_() || !slot.m_8010_(player)) return;
            carried = slot.m_6201_(there.m_41613_());
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            if (there.m_41619_()) {
                slot.m_5852_(carried.m_41620_(slot.m_5866_(carried)));
            } else if (ItemStack.m_150942_(there, carried)) {
                int n = Math.min(carried.m_41613_(), slot.m_5866_(there) - there.m_41613_());
                if (n <= 0) return;
                carried.m_41774_(n);
                there.m_41769_(n);
                slot.m_6654_();
            } else if (carried.m_41613_() <= slot.m_5866_(carried) && slot.m_8010_(player)) {
                slot.m_5852_(carried);
                carried = there;
            }
        }
    }
}
