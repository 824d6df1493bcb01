// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean showArms, noBasePlate, marker;
    /** Bit mask of the slots players may not take from or put into. */
    private int disabledSlots;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level, 20);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        m_6034_(x, y, z);
    }

    /** setShowArms */
    public void m_31675_(boolean show) { showArms = show; }
    /** setNoBasePlate */
    public void m_31678_(boolean none) { noBasePlate = none; }
    public boolean isMarker() { return marker; }
    public int disabledSlots() { return disabledSlots; }

    /** A marker has no size and no physics. */
    @Override
    protected boolean hasPhysics() { return !marker; }
    @Override
    public float m_20205_() { return marker ? 0 : super.m_20205_(); }
    @Override
    public float m_20206_() { return marker ? 0 : super.m_20206_(); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("ShowArms", showArms);
        tag.m_128379_("NoBasePlate", noBasePlate);
        tag.m_128379_("Marker", marker);
        tag.m_128405_("DisabledSlots", disabledSlots);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        showArms = tag.m_128471_("ShowArms");
        noBasePlate = tag.m_128471_("NoBasePlate");
        marker = tag.m_128471_("Marker");
        disabledSlots = tag.m_128451_("DisabledSlots");
    }
}
