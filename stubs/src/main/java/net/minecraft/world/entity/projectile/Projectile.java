// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/** A flying projectile with the entity that shot it. */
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

    /**
     * What the way from here to here + motion meets first, in 1/20 block steps: a block with a
     * collision shape, or a living entity other than the shooter; null when nothing.
     */
    protected HitResult hitOnPath() {
        Vec3 from = new Vec3(m_20185_(), m_20186_(), m_20189_()), motion = m_20184_();
        int steps = Math.max(1, (int) Math.ceil(Math.sqrt(motion.m_82556_()) / 0.05));
        BlockPos last = m_20183_();
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.m_82549_(motion.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (m_9236_().m_8055_(pos).m_60734_().shape <= Block.PARTIAL) return new BlockHitResult(at, face(last, pos), pos);
            AABB point = new AABB(at.f_82479_, at.f_82480_, at.f_82481_, at.f_82479_, at.f_82480_, at.f_82481_);
            // Only living entities are hit, never the shooter. Minecraft also hits boats and the
            // like, and the shooter once the projectile has left it.
            for (Entity e : m_9236_().m_6249_(this, point, e -> e instanceof LivingEntity && e != m_19749_())) return new EntityHitResult(e, at);
            last = pos;
        }
        return null;
    }

    /** The face of pos that looks toward the block the projectile came from. */
    private static Direction face(BlockPos from, BlockPos pos) {
        int dx = from.m_123341_() - pos.m_123341_(), dy = from.m_123342_() - pos.m_123342_(), dz = from.m_123343_() - pos.m_123343_();
        if (dy != 0) return dy > 0 ? Direction.UP : Direction.DOWN;
        if (dx != 0) return dx > 0 ? Direction.EAST : Direction.WEST;
        return dz < 0 ? Direction.NORTH : Direction.SOUTH;
    }

    /** ProjectileImpactEvent; unless a listener took the projectile away or stopped it (then it is gone), the hit lands. */
    protected void impact(HitResult hit) {
        ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
        MinecraftForge.EVENT_BUS.post(event);
        if (m_213877_()) return;
        if (event.getImpactResult() == ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE) m_146870_();
        else onHit(hit);
    }

    /** onHit: what the hit does */
    protected void onHit(HitResult hit) {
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
