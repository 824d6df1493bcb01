/*
 * Tests the picture book in two ways. One is through a Host session in which Alice opens the book
 * from her carpet bag and moves through it with buttons, scrolling and keys. The other is directly
 * through OpenPictureBookPacket's constructors, encode and decode, each of which must refuse sizes
 * past their bounds. The byte helper writes the fields in the order decode reads them, so a single
 * bad value can be aimed at each bound.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenPictureBookPacket;
import io.github.rennelix.marypoppins.common.network.packet.RequestPictureBookPacket;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: the picture book in the carpet bag screen. */
class PictureBookTest {
    /**
     * This painting id serves both as the discovered painting and as the entry id in the packet
     * tests.
     */
    private static final ResourceLocation KEBAB = ResourceLocation.fromNamespaceAndPath("minecraft", "kebab");

    @TempDir
    Path dir;

    @Test
    void theBookListsProgressFiltersPagesAndEscClosesOnlyTheBook() {
        Host host = new Host(dir);
        // Using the item in slot 2 opens the carpet bag screen that the Book button is pressed on.
        host.run("join Alice", "/marypoppins role grant Alice", "hold Alice 2", "Alice use");
        // Marking KEBAB discovered directly gives the Found filter exactly one entry.
        host.player("Alice").getCapability(MaryCapabilities.MARY).ifPresent(data -> data.markPaintingDiscovered(KEBAB));
        String out = host.run("press Book", "screen");
        assertTrue(out.contains("Picture Book") && out.contains("Page 1 of 4") && out.contains("Practically perfect: 0 of 26"), out);
        out = host.run("press Found", "screen");
        assertTrue(out.contains("[Kebab med tre pepperoni] (inactive)") && out.contains("Discovered") && out.contains("Page 1 of 1"), out);
        assertTrue(host.run("press Completed", "screen").contains("No paintings to show."));
        host.run("press All", "press >", "scroll -1", "key page_up");
        assertTrue(host.run("screen").contains("Page 2 of 4"));
        out = host.run("key escape", "screen");
        assertTrue(out.contains("screen: Carpet Bag") && out.contains("[Book]") && !out.contains("Picture Book"), out);
        // asked again within 10 ticks: dropped
        assertFalse(host.run("press Book", "screen").contains("Picture Book"));
        // Ten ticks after the dropped request, a new request is answered again.
        assertTrue(host.run("tick 10", "press Book", "screen").contains("Picture Book"));
    }

    @Test
    void theBookIsOnlyReadFromTheBag() {
        Host host = new Host(dir);
        host.run("join Alice", "/marypoppins role grant Alice");
        // The request is sent without the bag being open, and the empty run just collects the
        // server's chat reply.
        ModNetwork.sendToServer(new RequestPictureBookPacket());
        assertTrue(host.run("").contains("[Alice] Only Mary can read the picture book, from her carpet bag."));
    }

    @Test
    void decodeRefusesOutOfBoundsBooks() {
        // The values follow the same field order that entryHead writes byte by byte, and -1 is
        // accepted as the best time.
        OpenPictureBookPacket.Entry entry = new OpenPictureBookPacket.Entry(KEBAB, 16, 16, true, true, false, false, -1, 0, -1, List.of(), true);
        assertTrue(roundTrip(new OpenPictureBookPacket(List.of(entry))).entries().contains(entry));
        // The bounds are 64 entries per book and 32 secrets per entry. One more of either fails at
        // construction, before anything is encoded.
        assertThrows(IllegalArgumentException.class, () -> new OpenPictureBookPacket(Collections.nCopies(65, entry)));
        List<ResourceLocation> secrets = Collections.nCopies(33, KEBAB);
        assertThrows(IllegalArgumentException.class, () -> new OpenPictureBookPacket.Entry(KEBAB, 16, 16, true, true, false, false, -1, 0, -1, secrets, true));
        // decode checks the same bounds on raw bytes. An entry count of 65, a width of 257, a best
        // time of -2 (below the -1 that is allowed) and 33 secrets each fail on their own.
        assertThrows(IllegalArgumentException.class, () -> decode(b -> b.m_130130_(65)));
        assertThrows(IllegalArgumentException.class, () -> decode(b -> entryHead(b, 257, -1, 0)));
        assertThrows(IllegalArgumentException.class, () -> decode(b -> entryHead(b, 16, -2, 0)));
        assertThrows(IllegalArgumentException.class, () -> decode(b -> entryHead(b, 16, -1, 33)));
    }

    /**
     * Writes an entry count of 1 and then one entry's fields up to its secrets count. It stops
     * there because decode fails on the value under test before it needs the rest.
     */
    private static void entryHead(FriendlyByteBuf buffer, int width, long bestTicks, int secrets) {
        buffer.m_130130_(1).m_130085_(KEBAB).m_130130_(width).m_130130_(16);
        buffer.writeBoolean(true).writeBoolean(true).writeBoolean(false).writeBoolean(false).writeLong(bestTicks);
        buffer.m_130130_(0).m_130130_(-1).m_130130_(secrets);
    }

    private static OpenPictureBookPacket decode(Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        writer.accept(buffer);
        return OpenPictureBookPacket.decode(buffer);
    }

    private static OpenPictureBookPacket roundTrip(OpenPictureBookPacket packet) {
        // An encode followed by a decode must give back an equal entry.
        return decode(buffer -> OpenPictureBookPacket.encode(packet, buffer));
    }
}
