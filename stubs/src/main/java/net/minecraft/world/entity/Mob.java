// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/** A mob without AI: target, aggression and navigation are plain state. */
public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;
    private boolean aggressive, persistenceRequired;
    private Entity leashHolder;

    protected Mob(EntityType<?> type, Level level, float maxHealth) {
        super(type, level, maxHealth);
    }

    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }
    /** getTarget */
    public LivingEntity m_5448_() { return target; }

    /** setTarget, through LivingChangeTargetEvent */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    /** isAggressive */
    public boolean m_5912_() { return aggressive; }
    /** setAggressive */
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    /** setPersistenceRequired */
    public void m_21530_() { persistenceRequired = true; }
    /** isLeashed (nothing in the stand-in puts on a lead) */
    public boolean m_21523_() { return leashHolder != null; }

    /** dropLeash */
    public void m_21455_(boolean broadcast, boolean dropLead) {
        // Both flags are ignored here, where Minecraft drops a lead item when dropLead is true.
        leashHolder = null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
