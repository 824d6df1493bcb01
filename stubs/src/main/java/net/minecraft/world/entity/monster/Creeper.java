// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/** The fuse swells by the swell direction each tick (0..30); when full the creeper explodes. */
public class Creeper extends Mob implements Enemy {
    private int swellDir = -1, swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level, 20);
    }

    /** setSwellDir */
    public void m_32283_(int dir) { swellDir = dir; }
    public int swell() { return swell; }

    @Override
    public void tick() {
        super.tick();
        swell = Math.max(0, Math.min(30, swell + swellDir));
        if (swell == 30 && !m_213877_()) explode();
    }

    /** The blast (radius 3) at its position; unless that is cancelled, the creeper is gone. */
    public Explosion explode() {
        // Always radius 3 here; a charged creeper in Minecraft blasts at 6.
        Explosion explosion = m_9236_().explode(this, m_20185_(), m_20186_(), m_20189_(), 3);
        if (explosion != null) m_146870_();
        return explosion;
    }
}
