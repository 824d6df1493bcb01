/*
 * Builds the screen container for a carpet bag: 54 bag slots backed by an item handler, then the
 * player's 27 inventory slots and 9 hotbar slots, which makes 90 slots in all. Bag slots refuse
 * carpet bag stacks. The shift-click logic in m_7648_ moves stacks between the bag range and the
 * player range and also keeps carpet bags out. The menu stays valid only while m_6875_ finds that
 * the player passes m_6084_ and has the MARY capability with isMary set.
 */
package io.github.rennelix.marypoppins.common.menu;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public final class CarpetBagMenu extends AbstractContainerMenu {
    private static final int BAG_ROWS = 6;
    /**
     * Must equal BAG_ROWS times 9 (6 × 9 = 54), because m_7648_ treats every menu index below this
     * value as a bag slot.
     */
    private static final int BAG_SLOTS = 54;
    private static final int PLAYER_INVENTORY_Y = 139;
    private static final int HOTBAR_Y = 197;

    public CarpetBagMenu(int id, Inventory inventory) {
        // Creates a fresh 54-slot handler, so these bag slots hold their own empty contents and
        // not a stored bag's.
        this(id, inventory, new ItemStackHandler(BAG_SLOTS));
    }

    public CarpetBagMenu(int id, Inventory inventory, IItemHandler bag) {
        super(ModMenus.CARPET_BAG.get(), id);

        // Bag slots are created first, so their menu indices are 0 to 53. The handler index is
        // column + row * 9 and x is 8 + column * 18, so row 5, column 8 maps to handler slot 53 at
        // x 152, y 108.
        for (int row = 0; row < BAG_ROWS; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new SlotItemHandler(
                        bag,
                        column + row * 9,
                        8 + column * 18,
                        18 + row * 18) {
                    // A carpet bag cannot hold another carpet bag.
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return !stack.m_150930_(ModItems.CARPET_BAG.get());
                    }
                });
            }
        }

        // Inventory indices start at 9 because 0 to 8 belong to the hotbar. Row 2, column 8 gives
        // inventory slot 35 at y 175, and these slots take menu indices 54 to 80.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(
                        inventory,
                        column + row * 9 + 9,
                        8 + column * 18,
                        PLAYER_INVENTORY_Y + row * 18));
            }
        }

        // Hotbar slots use inventory indices 0 to 8 and take menu indices 81 to 89. They sit 4
        // pixels below the last inventory row: that row's slots start at 175 and are 18 high,
        // ending at 193, and the hotbar starts at 197.
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, HOTBAR_Y));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // A player without the MARY capability gets false from orElse, so the menu closes even if
        // m_6084_ passes.
        return player.m_6084_() && player.getCapability(MaryCapabilities.MARY)
                .map(MaryData::isMary)
                .orElse(false);
    }

    /**
     * Shift-click handler: returns ItemStack.f_41583_ when nothing moves, and otherwise a copy of
     * the stack as it was before the move.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }

        ItemStack source = slot.m_7993_();
        // The copy is taken before m_38903_ changes source, so the caller gets the original count.
        ItemStack copy = source.m_41777_();
        // Index 10 lies in the bag, so it targets menu indices 54 to 89 with true. Index 60 lies
        // in the player range, so it targets 0 to 53 with false, unless the stack is a carpet bag.
        // A carpet bag stops here, which matches the rule the bag slots enforce.
        if (index < BAG_SLOTS) {
            if (!m_38903_(source, BAG_SLOTS, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (source.m_150930_(ModItems.CARPET_BAG.get())
                || !m_38903_(source, 0, BAG_SLOTS, false)) {
            return ItemStack.f_41583_;
        }

        // When the whole stack has left the slot, the slot is set to ItemStack.f_41583_; otherwise
        // m_6654_ runs on the slot, which still holds the remainder.
        if (source.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        slot.m_142406_(player, source);
        return copy;
    }
}
