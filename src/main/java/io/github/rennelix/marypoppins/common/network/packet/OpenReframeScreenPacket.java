/*
 * Tells the client to open the reframe screen for the painting entity with the given id. The
 * packet lists the current variant and the variants offered, each with its size and its
 * implemented and discovered flags. decode reads the fields in the order encode writes them and
 * rejects more than 64 options or a side outside 1 to 256.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.client.ClientPacketHandlers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenReframeScreenPacket(int paintingEntityId, ResourceLocation currentVariant,
                                      List<Option> options) {
    private static final int MAX_OPTIONS = 64;

    /**
     * Only copies the options into an unmodifiable list. The 64-option limit is enforced in decode
     * alone, so senders must keep their lists within it.
     */
    public OpenReframeScreenPacket { options = List.copyOf(options); }

    public static void encode(OpenReframeScreenPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.paintingEntityId);
        buffer.m_130085_(packet.currentVariant);
        buffer.m_130130_(packet.options.size());
        for (Option option : packet.options) {
            buffer.m_130085_(option.variantId);
            buffer.m_130130_(option.width);
            buffer.m_130130_(option.height);
            buffer.writeBoolean(option.implemented);
            buffer.writeBoolean(option.discovered);
        }
    }

    public static OpenReframeScreenPacket decode(FriendlyByteBuf buffer) {
        int entityId = buffer.m_130242_();
        ResourceLocation current = buffer.m_130281_();
        int count = buffer.m_130242_();
        // Checked before the ArrayList is sized, so a count of -1 or 65 throws with the count in
        // the message.
        if (count < 0 || count > MAX_OPTIONS) {
            throw new IllegalArgumentException("Invalid Reframe option count: " + count);
        }
        List<Option> options = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            ResourceLocation id = buffer.m_130281_();
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            if (width <= 0 || height <= 0 || width > 256 || height > 256) {
                throw new IllegalArgumentException("Invalid Reframe painting dimensions");
            }
            // Arguments are evaluated left to right, so the first readBoolean gives implemented
            // and the second gives discovered, as encode writes them.
            options.add(new Option(id, width, height, buffer.readBoolean(), buffer.readBoolean()));
        }
        return new OpenReframeScreenPacket(entityId, current, options);
    }

    public static void handle(OpenReframeScreenPacket packet, Supplier<NetworkEvent.Context> context) {
        // Queued to the main thread and run only on the client.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.openReframeScreen(packet)));
        context.get().setPacketHandled(true);
    }

    public record Option(ResourceLocation variantId, int width, int height,
                         boolean implemented, boolean discovered) {}
}
