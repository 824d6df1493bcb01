// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    /** Thrown by the entity, from its eyes. */
    public ThrownEnderpearl(Level level, LivingEntity thrower) {
        this(EntityType.ENDER_PEARL, level);
        m_6034_(thrower.m_20185_(), thrower.m_146892_().f_82480_ - 0.1, thrower.m_20189_());
        setOwner(thrower);
    }

    @Override
    protected Item defaultItem() { return Items.f_42584_; }

    /** The thrower (a player in this level) comes to where the pearl was when it hit, taking 5 fall damage. */
    @Override
    protected void onHit(HitResult hit) {
        // No endermite ever appears, unlike Minecraft, where a pearl spawns one 5% of the time.
        if (m_19749_() instanceof ServerPlayer player && player.m_9236_() == m_9236_()) {
            player.m_6021_(m_20185_(), m_20186_(), m_20189_());
            player.f_19789_ = 0;
            player.hurt(new DamageSource("fall", null), 5);
        }
        super.onHit(hit);
    }
}
