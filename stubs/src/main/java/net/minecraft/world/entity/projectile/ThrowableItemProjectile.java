// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown item (snowball, ...); it shows its own stack, or its default item's. */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected abstract Item defaultItem();

    public void setItem(ItemStack stack) { item = stack.m_41777_(); }

    /** getItem */
    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(defaultItem()) : item; }

    @Override
    protected double gravity() { return 0.03; }

    @Override
    protected boolean hasPhysics() { return false; }

    /** Flies by its motion: a hit on the way lands (then it is gone), else it moves; air drag 0.99, then gravity. */
    @Override
    public void tick() {
        super.tick();
        if (m_213877_()) return;
        HitResult hit = hitOnPath();
        if (hit != null) {
            impact(hit);
            if (m_213877_()) return;
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        // Drag stays 0.99 in water too, unlike Minecraft, which uses 0.8 there.
        m_20334_(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - gravity(), motion.f_82481_ * 0.99);
    }

    /** A thrown item is used up by what it hits. */
    @Override
    protected void onHit(HitResult hit) {
        m_146870_();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
    }
}
