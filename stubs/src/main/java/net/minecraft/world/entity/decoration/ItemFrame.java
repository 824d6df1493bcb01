// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item frame holding one stack; it hangs still (no physics). */
public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    /** getItem */
    public ItemStack m_31822_() { return item; }
    /** setItem */
    public void m_31805_(ItemStack stack) { item = stack; }

    @Override
    protected boolean hasPhysics() { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }
}
