/*
 * Carries the player's Mary flag, onboarding state number and painting-session flag from the
 * server to the client, where ClientPacketHandlers.handleMaryState applies them.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MaryStatePacket(boolean mary, int onboardingState, boolean inPaintingSession) {
    public static void encode(MaryStatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.mary);
        buffer.m_130130_(packet.onboardingState);
        buffer.writeBoolean(packet.inPaintingSession);
    }

    /**
     * Reads the fields in the order encode writes them: boolean, int, boolean.
     */
    public static MaryStatePacket decode(FriendlyByteBuf buffer) {
        return new MaryStatePacket(buffer.readBoolean(), buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(MaryStatePacket packet, Supplier<NetworkEvent.Context> context) {
        // The work is queued onto the main thread, and DistExecutor runs the handler only on the
        // client, so the client-only handler is never invoked on a dedicated server.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.handleMaryState(packet)));
        context.get().setPacketHandled(true);
    }
}
