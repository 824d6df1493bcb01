/*
 * Plays the Wasteland painting. After a painting is hung and entered with PaintingSessionTest
 * helpers, players take a dandelion, a poppy and an oak sapling from the chest at 0 80 -10 and
 * plant each in its own planter. plantAll scripts that whole restore for Alice and one other
 * player. The tests check that a plant is refused in the wrong planter or when it did not come
 * from the chest, and that progress is reported to everyone. They also check that completion
 * rewards each player inside, while a replay adds an excursion but no experience.
 */
package io.github.rennelix.marypoppins;

import static io.github.rennelix.marypoppins.PaintingSessionTest.CONFIG;
import static io.github.rennelix.marypoppins.PaintingSessionTest.WORLD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 17 and 18: the Wasteland journey and the rewards of completing a journey. */
class WastelandTest {
    private static final ResourceLocation WASTELAND = new ResourceLocation("minecraft:wasteland");

    @TempDir
    Path dir;

    /** Alice takes the dandelion and the poppy (slots 5, 6) and plants them; `other` takes the sapling into `slot` and plants it. */
    private static String plantAll(Host host, String other, int slot) {
        // Alice takes chest slots 0 and 1, holds slots 5 and 6, and plants at -10 80 2 and 10 80
        // 2. The caller passes the slot the sapling lands in for the other player: 0 for Bob on a
        // fresh entry and 7 for Alice on the replay.
        return host.run("tp Alice 0 80 -12", "tp " + other + " 1 80 -12", "Alice take 0 80 -10 0", "Alice take 0 80 -10 1",
                other + " take 0 80 -10 2", "tp Alice -10 81 0", "hold Alice 5", "Alice click -10 80 2", "tp Alice 10 81 0",
                "hold Alice 6", "Alice click 10 80 2", "tp " + other + " 0 81 9", "hold " + other + " " + slot, other + " click 0 80 11");
    }

    @Test
    void theThreeFlowersFromTheChestGoInTheirPlanters() {
        Host host = new Host(dir, CONFIG);
        PaintingSessionTest.enter(host, PaintingSessionTest.hang(host, "minecraft:wasteland"));
        // Alice takes only the poppy and tries the yellow planter at -10 80 2 first, which is
        // refused with a hint naming the red one.
        String out = host.run("block 0 80 -10 " + WORLD, "tp Alice 0 80 -12", "Alice take 0 80 -10 1", "tp Alice -10 81 0", "hold Alice 5", "Alice click -10 80 2");
        assertTrue(out.contains("[0: 1 x minecraft:dandelion, 1: 1 x minecraft:poppy, 2: 1 x minecraft:oak_sapling]"), out);
        assertTrue(out.contains("Alice clicked minecraft:dirt: FAIL") && out.contains("[Alice] Poppy belongs in the red planter."), out);
        // The same poppy is accepted at 10 80 2. Bob clicks -10 80 2 without a hold command, then
        // holds slot 1 for the sapling, which is afterwards found as a block at 0 81 11.
        out = host.run("tp Alice 10 81 0", "Alice click 10 80 2", "tp Bob 1 80 -12", "Bob take 0 80 -10 0", "Bob take 0 80 -10 2",
                "tp Bob -10 81 0", "Bob click -10 80 2", "tp Bob 0 81 9", "hold Bob 1", "Bob click 0 80 11", "block 0 81 11 " + WORLD);
        assertTrue(out.contains("[Alice] 1 of 3 patches restored.") && out.contains("[Bob] 3 of 3 patches restored."), out);
        assertTrue(out.contains("[Alice] The Wasteland Blooms!") && out.contains("[Bob] The dry earth is green again."), out);
        assertTrue(out.endsWith("minecraft:oak_sapling\n"), out);
    }

    @Test
    void completionRewardsEveryoneInsideAndTheXpOnlyTheFirstTime() {
        Host host = new Host(dir, CONFIG);
        PaintingSessionTest.enter(host, PaintingSessionTest.hang(host, "minecraft:wasteland"));
        plantAll(host, "Bob", 0);
        String out = host.run("inv Alice", "inv Bob");
        // split gives one more piece than there are matches, so the minus one counts both players
        // at level 7 with 100 points.
        assertEquals(2, out.split("experience level 7 \\(100 points\\)").length - 1, out);
        for (String name : new String[] {"Alice", "Bob"}) {
            assertTrue(MaryRoleService.hasAward(host.player(name), ResourceLocation.fromNamespaceAndPath("marypoppins", "complete_wasteland")));
            var progress = PaintingSessionTest.data(host, name).paintingProgress(WASTELAND, ResourceLocation.fromNamespaceAndPath("marypoppins", "wasteland"));
            assertTrue(progress.completed() && progress.hasCompletionTime(), name);
            assertEquals(2, progress.largestSuccessfulParty());
            assertEquals(1, progress.excursionCount());
        }
        String back = PaintingSessionTest.returnPainting(host);
        // Both players interact with the painting from returnPainting and sixty ticks pass; Alice
        // then runs the debug command for the wasteland and restores it again, holding the sapling
        // in slot 7.
        host.run("tp Alice 0 80 -16", "Alice interact " + back, "tp Bob 0 80 -16", "Bob interact " + back, "tick 60");
        out = host.run("Alice /marypoppins painting debug minecraft:wasteland") + plantAll(host, "Alice", 7) + host.run("inv Alice");
        // Alice is still at level 7 with 100 points after the second bloom, so no more experience
        // was given, while her excursion count rises to 2.
        assertTrue(out.contains("[Alice] The Wasteland Blooms!") && out.contains("experience level 7 (100 points)"), out);
        assertEquals(2, PaintingSessionTest.data(host, "Alice").paintingProgress(WASTELAND).excursionCount());
    }

    @Test
    void onlyTheSessionsOwnFlowersAreAcceptedOnceEach() {
        Host host = new Host(dir, CONFIG);
        PaintingSessionTest.enter(host, PaintingSessionTest.hang(host, "minecraft:wasteland"));
        // A dandelion given by command is refused at the yellow planter, and nothing grows above
        // it.
        String out = host.run("give Alice dandelion", "tp Alice -10 81 0", "hold Alice 5", "Alice click -10 80 2", "block -10 81 2 " + WORLD);
        assertTrue(out.contains("Alice clicked minecraft:dirt: FAIL") && out.endsWith("minecraft:air\n"), out);
        // The chest's dandelion, held from slot 6, only gets a hint naming the yellow planter when
        // clicked at -10 79 -2.
        out = host.run("tp Alice 0 80 -12", "Alice take 0 80 -10 0", "tp Alice -10 81 -2", "hold Alice 6", "Alice click -10 79 -2");
        assertTrue(out.contains("[Alice] Dandelion belongs in the yellow planter."), out);
        // At -10 80 2 the chest's dandelion is planted; the command-given one in slot 5, clicked
        // at -10 80 1, must not bring the count to 2 of 3.
        out = host.run("Alice click -10 80 2", "hold Alice 5", "Alice click -10 80 1");
        assertTrue(out.contains("[Alice] 1 of 3 patches restored."), out);
        assertFalse(out.contains("2 of 3"), out);
    }
}
