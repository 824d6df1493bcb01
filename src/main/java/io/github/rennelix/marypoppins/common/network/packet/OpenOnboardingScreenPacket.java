/*
 * Carries no payload: encode writes nothing and decode builds a fresh instance, so arrival alone
 * is the message; the handler queues the screen opening onto the main thread.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Empty server-to-client request to open the appointment letter screen.
 */
public final class OpenOnboardingScreenPacket {
    public static void encode(OpenOnboardingScreenPacket packet, FriendlyByteBuf buffer) {}

    public static OpenOnboardingScreenPacket decode(FriendlyByteBuf buffer) {
        return new OpenOnboardingScreenPacket();
    }

    public static void handle(OpenOnboardingScreenPacket packet, Supplier<NetworkEvent.Context> context) {
        // DistExecutor keeps the client-only handler class from being touched on a dedicated
        // server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> ClientPacketHandlers::openOnboardingScreen));
        context.get().setPacketHandled(true);
    }
}
