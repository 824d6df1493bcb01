// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu, open when no other is: slots 0-3 armour (head..feet), 4-30 main,
 * 31-39 hotbar, 40 offhand (the stand-in has no crafting grid).
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // Armour slots take any item here, unlike Minecraft's, which take only what fits that
        // slot.
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 142));
        m_38897_(new Slot(inventory, 40, 77, 62));
    }

    /** Shift-click: main to hotbar, hotbar to main, armour and offhand into either. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack source = slot.m_7993_(), copy = source.m_41777_();
        boolean moved = index >= 4 && index < 31 ? m_38903_(source, 31, 40, false)
                : index >= 31 && index < 40 ? m_38903_(source, 4, 31, false) : m_38903_(source, 4, 40, false);
        if (!moved) return ItemStack.f_41583_;
        if (source.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, source);
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return player == owner;
    }
}
