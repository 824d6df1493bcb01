/*
 * Item that, when used on the server side, sends the player an empty packet that makes their
 * client open the appointment screen, and whose tooltip adds one gray translated line.
 */
package io.github.rennelix.marypoppins.common.item;

import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenOnboardingScreenPacket;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The appointment letter; reading it opens the appointment screen, whose choice the server checks
 * again in OnboardingChoicePacket.
 */
public final class AppointmentLetterItem extends Item {
    public AppointmentLetterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the server's player object is a ServerPlayer, so the packet goes out once per use
        // even though this method also runs on the client.
        if (player instanceof ServerPlayer serverPlayer) ModNetwork.sendToPlayer(serverPlayer, new OpenOnboardingScreenPacket());
        // The held stack is handed back as it is; nothing here consumes the letter.
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.marypoppins.appointment_letter").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
