// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Charged state and projectiles live in the stack's tag ("Charged", "ChargedProjectiles"): held
 * in use for 25 ticks and let go it loads one arrow; used when charged it shoots what it holds.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    /** isCharged */
    public static boolean m_40932_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("Charged");
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 28;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack crossbow = player.m_21120_(hand);
        if (m_40932_(crossbow)) {
            ListTag loaded = crossbow.m_41783_().m_128437_("ChargedProjectiles", 10);
            // Each loaded entry leaves as a plain arrow along the look at 3.15, whatever item was
            // stored; the game fires the stored item itself, so a loaded firework rocket flies as
            // a rocket.
            for (int i = 0; i < loaded.size(); i++) level.m_7967_(BowItem.arrow(level, player, 3.15F));
            crossbow.m_41783_().m_128473_("ChargedProjectiles");
            crossbow.m_41783_().m_128379_("Charged", false);
            crossbow.m_41622_(1, player, p -> {});
            return InteractionResultHolder.m_19096_(crossbow);
        }
        if (!player.m_150110_().f_35937_ && player.m_6298_(crossbow).m_41619_()) return InteractionResultHolder.m_19100_(crossbow);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(crossbow);
    }

    @Override
    public void m_5551_(ItemStack crossbow, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player) || m_8105_(crossbow) - timeLeft < 25 || m_40932_(crossbow)) return;
        ItemStack ammo = player.m_6298_(crossbow);
        if (ammo.m_41619_()) return;
        // Loads a single projectile, where the game loads three when the crossbow has the
        // Multishot enchantment.
        ItemStack loaded = ammo.m_41777_();
        loaded.m_41764_(1);
        if (!player.m_150110_().f_35937_) ammo.m_41774_(1);
        ListTag list = new ListTag();
        list.add(loaded.m_41739_(new CompoundTag()));
        crossbow.m_41784_().m_128365_("ChargedProjectiles", list);
        crossbow.m_41784_().m_128379_("Charged", true);
    }
}
