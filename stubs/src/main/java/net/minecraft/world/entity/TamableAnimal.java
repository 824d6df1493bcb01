// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

/** A tameable animal (no kind of it is in the stand-in's entity table). */
public abstract class TamableAnimal extends AgeableMob implements OwnableEntity {
    private UUID owner;

    protected TamableAnimal(EntityType<?> type, Level level, float maxHealth) {
        super(type, level, maxHealth);
    }

    /** isTame */
    public boolean m_21824_() { return owner != null; }

    @Override
    public UUID m_21805_() { return owner; }
}
