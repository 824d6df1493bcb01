// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    /** pickup */
    public Pickup f_36705_ = Pickup.DISALLOWED;
    /** inGround: stuck in the block it hit */
    private boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected double gravity() { return 0.05; }

    @Override
    protected boolean hasPhysics() { return false; }

    /** Flies by its motion until a hit (air drag 0.99, then gravity); stuck in a block it stays. */
    @Override
    public void tick() {
        super.tick();
        // A stuck arrow stays for good here, unlike Minecraft, where it despawns after 1200 ticks
        // in the ground.
        if (m_213877_() || inGround) return;
        HitResult hit = hitOnPath();
        if (hit != null) impact(hit);
        if (m_213877_() || inGround) return;
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_20334_(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - gravity(), motion.f_82481_ * 0.99);
    }

    /** A block stops the arrow there; a living entity takes 2 damage per block a tick of speed (rounded up) and the arrow is gone. */
    @Override
    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e && e.m_82443_() instanceof LivingEntity living) {
            living.hurt(new DamageSource("arrow", m_19749_()), (float) Math.ceil(2 * Math.sqrt(m_20184_().m_82556_())));
            m_146870_();
        } else if (hit instanceof BlockHitResult) {
            m_6034_(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_);
            m_20256_(Vec3.f_82478_);
            inGround = true;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128405_("pickup", f_36705_.ordinal());
        tag.m_128379_("inGround", inGround);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        f_36705_ = Pickup.values()[tag.m_128451_("pickup")];
        inGround = tag.m_128471_("inGround");
    }
}
