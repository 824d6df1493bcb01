// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra state kept at one block position (a container's items...). */
public class BlockEntity {
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    private BlockState state;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.f_58858_ = pos;
        this.state = state;
    }

    public void setLevel(Level level) {
        f_58857_ = level;
    }

    public void setBlockState(BlockState state) {
        this.state = state;
    }

    /** setChanged: the stand-in saves every block entity with its level, so nothing to mark */
    public void m_6596_() {
    }

    /** Writes this block entity's own data (the level adds position and block). */
    public CompoundTag save() {
        return new CompoundTag();
    }

    public void load(CompoundTag tag) {
    }

    /** A fixed-size list of empty stacks (NonNullList.withSize). */
    static List<ItemStack> slots(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return Arrays.asList(a);
    }

    /** ContainerHelper.saveAllItems: the non-empty stacks with their Slot */
    static CompoundTag saveItems(List<ItemStack> items) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) continue;
            CompoundTag t = items.get(i).m_41739_(new CompoundTag());
            // Slot is written as an int here; the game writes it as a byte.
            t.m_128405_("Slot", i);
            list.add(t);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Items", list);
        return tag;
    }

    static void loadItems(CompoundTag tag, List<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128451_("Slot");
            if (slot >= 0 && slot < items.size()) items.set(slot, ItemStack.m_41712_(t));
        }
    }
}
