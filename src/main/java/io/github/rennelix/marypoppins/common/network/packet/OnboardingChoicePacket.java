/*
 * Carries a player's answer to the onboarding letter from the client to the server. The server
 * first checks that letter mode is active and that the letter is still pending. ACCEPT tries to
 * grant the Mary role through MaryRoleService and uses up one letter only if the grant changed
 * something. DECLINE records the refusal and uses up a letter, and NOT_YET leaves everything as it
 * was.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.OnboardingState;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record OnboardingChoicePacket(Choice choice) {
    public enum Choice { ACCEPT, NOT_YET, DECLINE }

    public static void encode(OnboardingChoicePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.choice);
    }

    public static OnboardingChoicePacket decode(FriendlyByteBuf buffer) {
        return new OnboardingChoicePacket(buffer.m_130066_(Choice.class));
    }

    public static void handle(OnboardingChoicePacket packet, Supplier<NetworkEvent.Context> context) {
        var sender = context.get().getSender();
        // With no sending player nothing is queued, but the packet is still marked handled.
        if (sender != null) {
            context.get().enqueueWork(() -> process(sender, packet.choice));
        }
        context.get().setPacketHandled(true);
    }

    private static void process(ServerPlayer player, Choice choice) {
        // This check comes first, so a choice that arrives after the config has left LETTER mode
        // only sends the notice and changes no state.
        if (MaryPoppinsConfig.ACQUISITION_MODE.get() != MaryPoppinsConfig.AcquisitionMode.LETTER) {
            player.m_5661_(
                    Component.m_237115_("message.marypoppins.letter_mode_changed"),
                    false);
            return;
        }
        player.getCapability(MaryCapabilities.MARY).ifPresent(data -> {
            // Each of these three guards drops the choice without a message: the player is already
            // Mary, no letter is pending, or no valid letter is held. A player without the
            // capability is skipped by ifPresent.
            if (data.isMary()
                    || data.onboardingState() != OnboardingState.LETTER_RECEIVED
                    || !MaryRoleService.hasValidLetter(player)) {
                return;
            }
            if (choice == Choice.NOT_YET) {
                // The letter is kept.
                return;
            }
            if (choice == Choice.DECLINE) {
                // The state is set before sync, so the client receives DECLINED.
                data.setOnboardingState(OnboardingState.DECLINED);
                MaryRoleService.removeOneLetter(player);
                MaryRoleService.sync(player);
                player.m_5661_(
                        Component.m_237115_("message.marypoppins.position_declined"),
                        false);
                return;
            }
            MaryRoleService.GrantResult result = MaryRoleService.grant(player, false);
            // When the grant changes nothing, the letter is kept and no state is set here. Only
            // the limit case gets a message explaining why.
            if (result.changed()) {
                MaryRoleService.removeOneLetter(player);
                player.m_5661_(
                        Component.m_237115_("message.marypoppins.position_accepted"),
                        false);
            } else if (MaryRoleService.isAtLimit(player)) {
                player.m_5661_(
                        Component.m_237115_("message.marypoppins.mary_limit"),
                        false);
            }
        });
    }
}
