/*
 * Carries a client's choice of a new variant for a painting entity to the server. There
 * PaintingReframeService.select receives the sending player, the entity id and the requested
 * variant on the main thread.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.common.painting.reframe.PaintingReframeService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public record ReframePaintingPacket(int paintingEntityId, ResourceLocation requestedVariant) {
    public static void encode(ReframePaintingPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.paintingEntityId);
        buffer.m_130085_(packet.requestedVariant);
    }

    public static ReframePaintingPacket decode(FriendlyByteBuf buffer) {
        // Reads the entity id and the variant with no checks of its own, so both values are
        // exactly what the client sent.
        return new ReframePaintingPacket(buffer.m_130242_(), buffer.m_130281_());
    }

    public static void handle(ReframePaintingPacket packet, Supplier<NetworkEvent.Context> context) {
        var sender = context.get().getSender();
        // A packet without a sending player queues nothing but is still marked handled.
        if (sender != null) {
            context.get().enqueueWork(() -> PaintingReframeService.select(
                    sender, packet.paintingEntityId, packet.requestedVariant));
        }
        context.get().setPacketHandled(true);
    }
}
