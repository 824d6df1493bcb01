// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    /** An arrow leaving the shooter's eyes; players' arrows can be picked up again. */
    public Arrow(Level level, LivingEntity shooter) {
        this(EntityType.ARROW, level);
        m_6034_(shooter.m_20185_(), shooter.m_146892_().f_82480_ - 0.1, shooter.m_20189_());
        setOwner(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }
}
