// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A dropped stack: falls, is picked up by a touching player once its pickup delay ran out, despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        item = stack;
    }

    /** getItem */
    public ItemStack m_32055_() { return item; }
    /** setItem */
    public void m_32045_(ItemStack stack) { item = stack; }
    /** setPickUpDelay */
    public void m_32010_(int ticks) { pickupDelay = ticks; }

    @Override
    protected double gravity() { return 0.04; }

    @Override
    public void tick() {
        // Nearby matching stacks are not merged as they are in the real class.
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= 6000 || item.m_41619_()) {
            m_146870_();
            return;
        }
        if (pickupDelay > 0) return;
        AABB box = m_20191_();
        for (Entity e : m_9236_().allEntities()) {
            if (e instanceof Player p && p.m_6084_() && !p.m_5833_() && overlaps(box, p.m_20191_().m_82400_(1))) {
                // No Forge item pickup event is posted, and the real pickup box grows by 0.5
                // vertically rather than by 1.
                p.m_150109_().m_36054_(item);
                if (item.m_41619_()) {
                    m_146870_();
                    return;
                }
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
    }
}
