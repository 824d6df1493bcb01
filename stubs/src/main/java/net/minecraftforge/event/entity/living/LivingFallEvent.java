// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Fired when a living entity lands; cancelling skips the fall damage. */
public class LivingFallEvent extends LivingEvent {
    /**
     * Final here; Forge lets listeners set both.
     */
    private final float distance;
    private final float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() {
        return distance;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
