/*
 * Item that enters the held-use state when used and reports the same fixed use duration for every
 * stack, with one gray translated tooltip line.
 */
package io.github.rennelix.marypoppins.common.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The umbrella only stays in use while held; the glide, the fall protection and the portal are
 * handled in CommonEvents for the Mary role.
 */
public final class EnchantedUmbrellaItem extends Item {
    public EnchantedUmbrellaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Passing the clicked hand lets the umbrella be used from either hand.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Returned regardless of the stack, so no per-stack data changes how long the use can
        // last.
        return 72000;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.marypoppins.enchanted_umbrella").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
