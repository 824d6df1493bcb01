// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    /** getPowerForTime: draw strength 0..1 after charge ticks (full at 20) */
    public static float m_40661_(int charge) {
        float f = charge / 20.0F;
        return Math.min((f * f + f * 2.0F) / 3.0F, 1.0F);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }

    /** Starts drawing when the player has arrows or is in creative. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.m_21120_(hand);
        // No Forge ArrowNockEvent is fired before drawing, unlike the game's bow.
        if (!player.m_150110_().f_35937_ && player.m_6298_(bow).m_41619_())
            return InteractionResultHolder.m_19100_(bow);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(bow);
    }

    @Override
    public void m_5551_(ItemStack bow, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        ArrowLooseEvent event = new ArrowLooseEvent(player, bow, level, m_8105_(bow) - timeLeft);
        if (MinecraftForge.EVENT_BUS.post(event) || m_40661_(event.getCharge()) < 0.1F) return;
        ItemStack ammo = player.m_6298_(bow);
        Arrow arrow = arrow(level, player, m_40661_(event.getCharge()) * 3.0F);
        // a creative player spends no ammunition, and that arrow cannot be picked up
        if (player.m_150110_().f_35937_) arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        else ammo.m_41774_(1);
        level.m_7967_(arrow);
        bow.m_41622_(1, player, p -> {});
    }

    /** An arrow leaving the player's eyes along the look at that speed (blocks a tick). */
    static Arrow arrow(Level level, Player player, float speed) {
        Arrow arrow = new Arrow(level, player);
        // The arrow gets no random spread, enchantment effects or critical shot, unlike the game's
        // bow.
        arrow.m_20256_(player.m_20154_().m_82490_(speed));
        return arrow;
    }
}
