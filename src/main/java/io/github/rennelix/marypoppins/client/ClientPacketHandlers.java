/*
 * Applies server packets on the client. The Mary state packet's three fields are copied into the
 * static ClientMaryState cache. The other handlers build screens, either from nothing or from
 * their packet, through the client Minecraft instance. The picture book handler acts only when the
 * current screen field holds a CarpetBagScreen.
 */
package io.github.rennelix.marypoppins.client;

import io.github.rennelix.marypoppins.client.screen.AppointmentLetterScreen;
import io.github.rennelix.marypoppins.client.screen.CarpetBagScreen;
import io.github.rennelix.marypoppins.client.screen.ReframePaintingScreen;
import io.github.rennelix.marypoppins.common.network.packet.MaryStatePacket;
import io.github.rennelix.marypoppins.common.network.packet.OpenPictureBookPacket;
import io.github.rennelix.marypoppins.common.network.packet.OpenReframeScreenPacket;

import net.minecraft.client.Minecraft;

/**
 * Client-side packet handlers.
 */
public final class ClientPacketHandlers {
    public static void handleMaryState(MaryStatePacket packet) {
        // All three cached values are overwritten in one call, so readers of ClientMaryState see
        // the packet's state as a whole.
        ClientMaryState.update(packet.mary(), packet.onboardingState(), packet.inPaintingSession());
    }

    /** Opens the appointment letter screen. */
    public static void openOnboardingScreen() {
        Minecraft.m_91087_().m_91152_(new AppointmentLetterScreen());
    }

    public static void openReframeScreen(OpenReframeScreenPacket packet) {
        Minecraft.m_91087_().m_91152_(new ReframePaintingScreen(packet));
    }

    /** Delivers the book into the carpet bag screen, if one is open locally. */
    public static void openPictureBook(OpenPictureBookPacket packet) {
        // When the field holds any other screen or null, the packet is dropped and nothing new is
        // opened.
        if (Minecraft.m_91087_().f_91080_ instanceof CarpetBagScreen screen) {
            screen.openPictureBook(packet);
        }
    }

    /**
     * Holds only static handlers and is never instantiated.
     */
    private ClientPacketHandlers() {}
}
