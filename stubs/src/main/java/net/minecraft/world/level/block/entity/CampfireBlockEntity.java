// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A campfire: four cooking slots (cooking itself is not simulated). */
public class CampfireBlockEntity extends BlockEntity {
    private final List<ItemStack> items = slots(4);

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** getItems */
    public List<ItemStack> m_59065_() {
        return items;
    }

    @Override
    public CompoundTag save() {
        // Cooking times are not saved, unlike the game.
        return saveItems(items);
    }

    @Override
    public void load(CompoundTag tag) {
        loadItems(tag, items);
    }
}
