// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that is a container of a fixed number of slots. */
public class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items;

    public BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = slots(size);
    }

    public int m_6643_() {
        return items.size();
    }

    public boolean m_7983_() {
        return items.stream().allMatch(ItemStack::m_41619_);
    }

    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    /**
     * An out-of-range slot throws in this stub, unlike Minecraft's ContainerHelper.removeItem,
     * which returns an empty stack.
     */
    public ItemStack m_7407_(int slot, int count) {
        ItemStack taken = items.get(slot).m_41620_(count);
        if (!taken.m_41619_()) m_6596_();
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return taken;
    }

    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
    }

    /** stillValid: this is still the block entity there and the player is within 8 blocks of it */
    public boolean m_6542_(Player player) {
        double dx = player.m_20185_() - f_58858_.m_123341_() - 0.5, dy = player.m_20186_() - f_58858_.m_123342_() - 0.5,
                dz = player.m_20189_() - f_58858_.m_123343_() - 0.5;
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && dx * dx + dy * dy + dz * dz <= 64;
    }

    /**
     * Stores the stack as given, while Minecraft's chests and barrels first cut its count down to
     * the container's stack limit.
     */
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public CompoundTag save() {
        return saveItems(items);
    }

    @Override
    public void load(CompoundTag tag) {
        loadItems(tag, items);
    }
}
