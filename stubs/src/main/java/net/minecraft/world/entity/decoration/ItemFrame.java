// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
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

    /** An empty frame takes one item of the held stack (a creative player keeps it). */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // A full frame passes here, where Minecraft turns the shown item one step.
        if (!item.m_41619_() || held.m_41619_()) return InteractionResult.PASS;
        item = held.m_41777_();
        item.m_41764_(1);
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }
}
