// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A mob with an age: negative while a baby, counting up to 0 as it grows. */
public class AgeableMob extends Mob {
    public int age;

    protected AgeableMob(EntityType<?> type, Level level, float maxHealth) {
        super(type, level, maxHealth);
    }

    /** isBaby */
    public boolean m_6162_() { return age < 0; }

    @Override
    public void tick() {
        super.tick();
        // Adults' positive age never counts down here, unlike Minecraft.
        if (age < 0) age++;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        age = tag.m_128451_("Age");
    }
}
