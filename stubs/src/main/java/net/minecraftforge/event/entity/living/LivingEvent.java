// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;

/** An event about a living entity. */
public class LivingEvent extends EntityEvent {
    public LivingEvent(LivingEntity entity) {
        super(entity);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) super.getEntity();
    }

    /** Fired each tick of a living entity. */
    public static class LivingTickEvent extends LivingEvent {
        /**
         * Not cancelable here, unlike Forge's.
         */
        public LivingTickEvent(LivingEntity entity) {
            super(entity);
        }
    }
}
