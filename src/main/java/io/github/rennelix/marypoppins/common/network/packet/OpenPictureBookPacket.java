/*
 * Sends the Picture Book contents from the server to the client as a list of entries. Each entry
 * names a variant id with its size, flags, best time, largest party, excursion count and
 * discovered secrets. The constructor and decode both cap the list at 64 entries and each entry at
 * 32 secrets. decode also rejects bad sizes and statistics by throwing IllegalArgumentException,
 * and the client handler opens the book from the decoded packet.
 */
package io.github.rennelix.marypoppins.common.network.packet;

import io.github.rennelix.marypoppins.client.ClientPacketHandlers;
import io.github.rennelix.marypoppins.common.capability.PaintingProgressSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenPictureBookPacket(List<Entry> entries) {
    private static final int MAX_ENTRIES = 64;
    private static final int MAX_SECRETS = 32;

    public OpenPictureBookPacket {
        // List.copyOf gives an unmodifiable list detached from the caller's list before the size
        // check; more than 64 entries throws.
        entries = List.copyOf(entries);
        if (entries.size() > MAX_ENTRIES) throw new IllegalArgumentException("Too many Picture Book entries");
    }

    /**
     * The field order here is the wire layout and must match decode exactly. Width and height must
     * stay within 1 to 256, or the client's decode throws.
     */
    public static void encode(OpenPictureBookPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entries.size());
        for (Entry entry : packet.entries) {
            buffer.m_130085_(entry.variantId);
            buffer.m_130130_(entry.width);
            buffer.m_130130_(entry.height);
            buffer.writeBoolean(entry.placeable);
            buffer.writeBoolean(entry.implemented);
            buffer.writeBoolean(entry.discovered);
            buffer.writeBoolean(entry.completed);
            buffer.writeLong(entry.bestCompletionTimeTicks);
            buffer.m_130130_(entry.largestSuccessfulParty);
            buffer.m_130130_(entry.excursionCount);
            buffer.m_130130_(entry.discoveredSecrets.size());
            entry.discoveredSecrets.forEach(buffer::m_130085_);
            buffer.writeBoolean(entry.reframePermitted);
        }
    }

    public static OpenPictureBookPacket decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        // The count is checked before new ArrayList(count), so a negative or oversized value such
        // as 65 is rejected before it can size the list.
        if (count < 0 || count > MAX_ENTRIES) throw new IllegalArgumentException("Invalid Picture Book entry count");
        List<Entry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            ResourceLocation variant = buffer.m_130281_();
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            // Each side must be 1 to 256, so a width of 0 or a height of 257 rejects the whole
            // packet.
            if (width <= 0 || height <= 0 || width > 256 || height > 256) {
                throw new IllegalArgumentException("Invalid Picture Book painting dimensions");
            }
            boolean placeable = buffer.readBoolean();
            boolean implemented = buffer.readBoolean();
            boolean discovered = buffer.readBoolean();
            boolean completed = buffer.readBoolean();
            long bestTicks = buffer.readLong();
            int largestParty = buffer.m_130242_();
            int excursions = buffer.m_130242_();
            // The "none yet" markers are allowed for the best time and excursion count, while the
            // largest party must be zero or more.
            if (bestTicks < PaintingProgressSnapshot.NO_COMPLETION_TIME || largestParty < 0
                    || excursions < PaintingProgressSnapshot.NO_EXCURSION_COUNT) {
                throw new IllegalArgumentException("Invalid Picture Book statistics");
            }
            int secretCount = buffer.m_130242_();
            // Bounded to 0 to 32 before the list is sized, matching the cap the Entry constructor
            // enforces.
            if (secretCount < 0 || secretCount > MAX_SECRETS) {
                throw new IllegalArgumentException("Invalid Picture Book secret count");
            }
            List<ResourceLocation> secrets = new ArrayList<>(secretCount);
            for (int secret = 0; secret < secretCount; secret++) secrets.add(buffer.m_130281_());
            // The final readBoolean is evaluated after the arguments before it, so it reads
            // reframePermitted last, in step with encode.
            entries.add(new Entry(variant, width, height, placeable, implemented, discovered,
                    completed, bestTicks, largestParty, excursions, secrets, buffer.readBoolean()));
        }
        return new OpenPictureBookPacket(entries);
    }

    public static void handle(OpenPictureBookPacket packet, Supplier<NetworkEvent.Context> context) {
        // As with the other packets sent to the client, the handler runs on the main thread and
        // only on the client.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandlers.openPictureBook(packet)));
        context.get().setPacketHandled(true);
    }

    public record Entry(ResourceLocation variantId, int width, int height, boolean placeable,
                        boolean implemented, boolean discovered, boolean completed,
                        long bestCompletionTimeTicks, int largestSuccessfulParty, int excursionCount,
                        List<ResourceLocation> discoveredSecrets, boolean reframePermitted) {
        /**
         * Entries built on the server also get the 32-secret cap, which decode has already checked
         * through the count. List.copyOf gives each entry its own unmodifiable secret list.
         */
        public Entry {
            discoveredSecrets = List.copyOf(discoveredSecrets);
            if (discoveredSecrets.size() > MAX_SECRETS) {
                throw new IllegalArgumentException("Too many Picture Book secrets");
            }
        }
    }
}
