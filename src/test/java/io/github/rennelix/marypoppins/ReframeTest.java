/*
 * Tests reframing with the measuring tape. wall builds a fresh Host with a stone wall of a chosen
 * width and a kebab painting on it, and a sneaking interact then opens the option screen. select
 * sends ReframePaintingPacket straight to the server, which reaches refusals the screen would not
 * offer. The decode test feeds OpenReframeScreenPacket hand-written bytes that break its bounds.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenReframeScreenPacket;
import io.github.rennelix.marypoppins.common.network.packet.ReframePaintingPacket;

import java.nio.file.Path;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: reframing a painting with the measuring tape. */
class ReframeTest {
    @TempDir
    Path dir;

    /**
     * These fields are set by wall and read by select, so wall must run first in each test.
     */
    private Host host;
    private String painting;

    /** Mary, a stone wall at x 3 (z 0..width-1, y 64..65) and a kebab hung on it facing west, tape in hand, sneaking. */
    private void wall(Path dir, int width, String... config) {
        host = new Host(dir, config);
        host.run("join Alice", "/marypoppins role grant Alice", "give Alice stone 4", "hold Alice 6");
        // Clicking the top face of 3 63 z and then of 3 64 z stacks the two blocks of each column.
        for (int z = 0; z < width; z++) host.run("Alice click 3 63 " + z + " up", "Alice click 3 64 " + z + " up");
        // The second word of the spawn reply is the painting id.
        painting = host.run("spawn painting 2 64 0 west kebab").split(" ")[1];
        host.run("hold Alice 3", "sneak Alice on");
    }

    @Test
    void choosingAFittingVariantChangesThePaintingThenTheCooldownRefuses() {
        wall(dir, 2);
        String out = host.run("Alice interact " + painting, "screen");
        // The 2-wide wall offers 2x2 variants, spread across four pages.
        assertTrue(out.contains("screen: Reframe Painting") && out.contains("[Bust (2x2) - Journey]") && out.contains("Page 1 of 4"), out);
        out = host.run("press >", "screen");
        assertTrue(out.contains("[Kebab med tre pepperoni (1x1) - Journey] (inactive)") && !out.contains("Fighters"), out);
        // the open screen has let go of the crouch key; the choice still takes
        out = host.run("press Match (2x2) - Journey", "entities");
        // The painting, now at 2.97 65.00 1.00, shows the 2x2 match.
        assertTrue(out.contains("[Alice] The painting now shows Match.") && out.contains("minecraft:painting at 2.97 65.00 1.00 minecraft:match"), out);
        // A second reframe straight after is refused by the cooldown.
        assertTrue(host.run("sneak Alice on", "Alice interact " + painting).contains("[Alice] Not so fast. Give it a moment."));
    }

    @Test
    void reframeModeDecidesWhatIsOffered() {
        // Each wall gets its own directory and Host, so the two modes never share a world.
        wall(dir.resolve("off"), 1, "reframeMode = \"DISABLED\"");
        assertTrue(host.run("Alice interact " + painting).contains("[Alice] Reframing paintings is turned off in this world."));
        wall(dir.resolve("found"), 2, "reframeMode = \"DISCOVERED\"");
        String out = host.run("Alice interact " + painting, "screen");
        // Under DISCOVERED, Match is no longer offered on the same 2-wide wall.
        assertTrue(out.contains("[Kebab med tre pepperoni (1x1) - Journey] (inactive)") && !out.contains("Match"), out);
    }

    @Test
    void onlyVariantsThatFitTheWallAndArePlaceableAreTaken() {
        wall(dir, 1);
        String out = host.run("Alice interact " + painting, "screen");
        // The 1-wide wall allows a 1x2 variant but none that is 2 wide.
        assertTrue(out.contains("Graham (1x2)") && !out.contains("(2x"), out);
        // Sent directly, pool does not fit the wall, earth may not be chosen, and kebab is already
        // shown, so each gets its own refusal.
        assertTrue(select("pool").contains("[Alice] That picture no longer fits here."));
        assertTrue(select("earth").contains("[Alice] You may not choose that picture."));
        assertTrue(select("kebab").contains("[Alice] The painting already shows that picture."));
    }

    @Test
    void decodeRefusesOutOfBoundsOptionLists() {
        // Both buffers share the same opening bytes. The first then claims 65 options, the second
        // gives one option with trailing values out of range, and decode must throw for each.
        FriendlyByteBuf tooMany = new FriendlyByteBuf().m_130130_(2).m_130085_(id("kebab")).m_130130_(65);
        assertThrows(IllegalArgumentException.class, () -> OpenReframeScreenPacket.decode(tooMany));
        FriendlyByteBuf tooWide = new FriendlyByteBuf().m_130130_(2).m_130085_(id("kebab")).m_130130_(1).m_130085_(id("pool")).m_130130_(0).m_130130_(16);
        assertThrows(IllegalArgumentException.class, () -> OpenReframeScreenPacket.decode(tooWide));
    }

    private String select(String variant) {
        // Bypassing the screen leaves the server's own checks to answer, and the empty run
        // collects the reply.
        ModNetwork.sendToServer(new ReframePaintingPacket(Integer.parseInt(painting), id(variant)));
        return host.run("");
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }
}
