// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

/** Fired when a mob picks a new target; listeners may replace it. */
public class LivingChangeTargetEvent extends LivingEvent {
    /**
     * Cancelable in Forge; not marked so here.
     */
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    public LivingEntity getNewTarget() {
        return newTarget;
    }

    public void setNewTarget(LivingEntity newTarget) {
        this.newTarget = newTarget;
    }
}
