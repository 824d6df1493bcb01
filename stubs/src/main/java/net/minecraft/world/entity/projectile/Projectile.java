// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A flying projectile with the entity that shot it; hitting things is not rebuilt. */
public class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
        ownerId = owner == null ? null : owner.m_20148_();
    }

    /** getOwner: the shooter while it is in this level */
    public Entity m_19749_() {
        if (owner != null && !owner.m_213877_()) return owner;
        if (ownerId == null) return null;
        for (Entity e : m_9236_().allEntities()) if (ownerId.equals(e.m_20148_())) return owner = e;
        return null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        owner = null;
    }
}
