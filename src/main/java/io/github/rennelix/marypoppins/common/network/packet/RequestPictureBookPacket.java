/*
 * Request from the client to the server that carries no data and asks the server to open the
 * Picture Book for the sender through PictureBookService.open.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.common.painting.catalogue.PictureBookService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class RequestPictureBookPacket {
    /**
     * Writes no bytes, so decode reads none and just creates a new instance.
     */
    public static void encode(RequestPictureBookPacket packet, FriendlyByteBuf buffer) {}

    public static RequestPictureBookPacket decode(FriendlyByteBuf buffer) {
        return new RequestPictureBookPacket();
    }

    public static void handle(RequestPictureBookPacket packet, Supplier<NetworkEvent.Context> context) {
        var sender = context.get().getSender();
        context.get().enqueueWork(() -> {
            // The null check runs inside the queued task, so a packet without a sender is still
            // queued but does nothing.
            if (sender != null) PictureBookService.open(sender);
        });
        context.get().setPacketHandled(true);
    }
}
