// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pig extends AgeableMob {
    private boolean saddled;

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level, 10);
    }

    /** equipSaddle (the sound is not played) */
    public void m_5853_(SoundSource source) { saddled = true; }
    /** isSaddled */
    public boolean m_6254_() { return saddled; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("Saddle", saddled);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        saddled = tag.m_128471_("Saddle");
    }
}
