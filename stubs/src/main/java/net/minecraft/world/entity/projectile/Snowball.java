// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    public Snowball(Level level, double x, double y, double z) {
        this(EntityType.SNOWBALL, level);
        m_6034_(x, y, z);
    }

    /** Thrown by the entity, from its eyes. */
    public Snowball(Level level, LivingEntity thrower) {
        this(level, thrower.m_20185_(), thrower.m_146892_().f_82480_ - 0.1, thrower.m_20189_());
        setOwner(thrower);
    }

    @Override
    protected Item defaultItem() { return Items.f_42452_; }

    /** A snowball hurts a living entity it hits by 0 (a knock, no damage). */
    @Override
    protected void onHit(HitResult hit) {
        // Blazes take 0 here too, unlike Minecraft, where a snowball deals them 3.
        if (hit instanceof EntityHitResult e && e.m_82443_() instanceof LivingEntity living) living.hurt(new DamageSource("thrown", m_19749_()), 0);
        super.onHit(hit);
    }
}
