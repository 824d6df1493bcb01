/*
 * Checks painting secrets found inside journeys and the milestones built on them. Tests start from
 * PortraitTest.start with a painting name, then Alice either holds a pose or clicks blocks in
 * order, and the console output is searched for the discovery message. The milestone test instead
 * edits Dora's saved player file between two starts of the host, so the awards are worked out from
 * loaded data when she joins.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMasteryService;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 22: painting secrets found inside journeys, and the mastery milestones. */
class MasteryTest {
    private static final List<String> PATHS = List.of("alban", "aztec", "aztec2", "bomb", "bust", "courbet", "creebet",
            "donkey_kong", "fighters", "graham", "kebab", "match", "pigscene");

    @TempDir
    Path dir;

    /** Alice crouches empty-handed at the end of the pointer's road, looking where the hand points. */
    private static String pose(Host host, int ticks) {
        return host.run("sneak Alice on", "hold Alice 7", "tp Alice -16.5 80 8.5", "look Alice 90 0", "tick " + ticks);
    }

    @Test
    void aSecretFoundInAJourneyIsToldAndShownInThePictureBook() {
        Host host = PortraitTest.start(dir, "pointer");
        String out = pose(host, 60) + host.run("sneak Alice off", "hold Alice 1", "Alice use", "press Book", "press Found", "screen");
        assertTrue(out.contains("[Alice] Secret discovered: Where the Hand Points!"), out);
        assertTrue(out.contains("Observation: Where the Hand Points"), out);
    }

    @Test
    void aPoseMustBeHeldUnbrokenAndEmptyHanded() {
        Host host = PortraitTest.start(dir, "pointer");
        // 40 ticks before the break and 40 after do not add up, and 60 ticks holding slot 0 count
        // for nothing, so the needed hold is above 40 and at most 60 unbroken empty-handed ticks.
        String out = pose(host, 40) + host.run("sneak Alice off", "tick 1", "sneak Alice on", "tick 40", "hold Alice 0", "tick 60");
        assertFalse(out.contains("Secret discovered"), out);
        assertTrue(host.run("hold Alice 7", "tick 60").contains("[Alice] Secret discovered: Where the Hand Points!"));
    }

    @Test
    void aClickSequenceCountsOnlyInItsOrderWithAnEmptyHand() {
        Host host = PortraitTest.start(dir, "bomb");
        String copper = "tp Alice 1.5 80 9.5", gold = "tp Alice -9.5 80 9.5";
        // The first copper-then-gold pair comes before the hand is emptied; after that a lone gold
        // click is out of order, and only the final copper-then-gold pair counts.
        String out = host.run(copper, "Alice click 1 83 13", gold, "Alice click -10 83 13", "hold Alice 7", gold, "Alice click -10 83 13", copper,
                "Alice click 1 83 13", gold, "Alice click -10 83 13");
        // Splitting on the message and subtracting one counts its occurrences: exactly one, and it
        // must be the last line printed.
        assertEquals(1, out.split("Secret discovered: Copper, Then Gold!").length - 1, out);
        assertTrue(out.endsWith("[Alice] Secret discovered: Copper, Then Gold!\n"), out);
    }

    /** Dora's saved data is given these completed journeys and these found secrets, then she joins. */
    private Host login(List<String> completed, List<String> secrets) throws IOException {
        Host host = new Host(dir);
        host.run("join Dora");
        String id = host.player("Dora").m_20148_().toString();
        // Stopping saves Dora's data so the file exists to be edited; the next host loads the
        // edited file.
        host.run("stop");
        Path file = dir.resolve("world/playerdata/" + id + ".snbt");
        String journeys = completed.stream().map(p -> "\"marypoppins:" + p + "\"").collect(Collectors.joining(","));
        String progress = secrets.stream().map(p -> "{Painting:\"minecraft:" + p + "\",DiscoveredSecrets:[\"marypoppins:mastery/" + p + "\"]}")
                .collect(Collectors.joining(","));
        Files.writeString(file, Files.readString(file).replaceFirst("CompletedJourneys:\\[[^]]*]", "CompletedJourneys:[" + journeys + "]")
                .replaceFirst("PaintingProgress:\\[(]|.*?}])", "PaintingProgress:[" + progress + "]"));
        host = new Host(dir);
        host.run("join Dora");
        return host;
    }

    private static boolean has(Host host, ResourceLocation milestone) {
        return MaryRoleService.hasAward(host.player("Dora"), milestone);
    }

    @Test
    void milestonesCountPaintingsBothCompletedAndWithTheirSecretFound() throws IOException {
        // Completed 0-4 and secrets 1-5 share only four paintings, one short of FIVE; the same
        // five in both lists reach it.
        Host host = login(PATHS.subList(0, 5), PATHS.subList(1, 6));
        assertFalse(has(host, PaintingMasteryService.FIVE));
        host = login(PATHS.subList(0, 5), PATHS.subList(0, 5));
        assertTrue(has(host, PaintingMasteryService.FIVE) && !has(host, PaintingMasteryService.HALFWAY));
        // All 13 paths in both lists reach HALFWAY but not COMPLETE.
        host = login(PATHS, PATHS);
        assertTrue(has(host, PaintingMasteryService.HALFWAY) && !has(host, PaintingMasteryService.COMPLETE));
    }
}
