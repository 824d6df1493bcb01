// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

    /**
     * The stand's hand takes one item of the held stack when empty (a creative player keeps it),
     * or gives what it holds to an empty hand; a marker ignores it, a disabled hand slot (bit 0 of
     * DisabledSlots) refuses it.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand), own = m_21205_();
        if (marker) return InteractionResult.PASS;
        if ((disabledSlots & 1) != 0) return InteractionResult.FAIL;
        // Only the main hand is handled and showArms is never checked, where Minecraft picks the
        // slot from the held item or the clicked spot and refuses hand items without arms.
        if (own.m_41619_() == held.m_41619_()) return InteractionResult.PASS;
        if (own.m_41619_()) {
            own = held.m_41777_();
            own.m_41764_(1);
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            m_8061_(EquipmentSlot.MAINHAND, own);
        } else {
            player.m_21008_(hand, own);
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
        return InteractionResult.SUCCESS;
    }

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
