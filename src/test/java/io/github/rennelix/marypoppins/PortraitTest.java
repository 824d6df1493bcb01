/*
 * Plays the portrait journeys through a Host, reusing WORLD and find from PaintingSessionTest.
 * start opens a journey directly with the debug command, and supplies hands Alice the items
 * waiting in the three barrels. Each test then moves, aims and ticks Alice through acts and steps,
 * reading her progress from chat. The tests call supplies again before each later act.
 */
package io.github.rennelix.marypoppins;

import static io.github.rennelix.marypoppins.PaintingSessionTest.WORLD;
import static io.github.rennelix.marypoppins.PaintingSessionTest.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 20: the portrait journeys (scene origin 0 80 0, supply barrels at -3/0/3 80 -12). */
class PortraitTest {
    /**
     * journeyDurationSeconds = 600 is 12000 ticks, so the journey itself does not end during a
     * test and only an act's own time limit can run out.
     */
    static final String[] CONFIG = {"acquisitionMode = \"COMMAND_ONLY\"", "journeyDurationSeconds = 600"};

    @TempDir
    Path dir;

    /** Alice (Mary, op) starts the portrait's journey directly. */
    static Host start(Path dir, String variant) {
        Host host = new Host(dir, CONFIG);
        // The debug command puts Alice straight into the journey, skipping the painting and the
        // party setup.
        host.run("op Alice", "join Alice", "/marypoppins role grant Alice", "Alice /marypoppins painting debug minecraft:" + variant);
        return host;
    }

    /** Alice empties slot 0 of the three supply barrels into her inventory (from slot 5 on) and holds slot 5. */
    static String supplies(Host host) {
        // Alice first moves to 0.5 80 -13.5, and each take then moves slot 0 of one barrel.
        return host.run("tp Alice 0.5 80 -13.5", "Alice take -3 80 -12 0", "Alice take 0 80 -12 0", "Alice take 3 80 -12 0", "hold Alice 5");
    }

    @Test
    void thePointingHandIsFollowedBySpyglassPigRideAndBow() {
        Host host = start(dir, "pointer");
        // Using the spyglass from -7.5 80 2.5 at pitch -16 and then walking to -8.5 80 8.5
        // finishes act 1 and starts the two-step ride.
        String out = supplies(host) + host.run("tp Alice -7.5 80 2.5", "look Alice 0 -16", "Alice use", "tick 2", "tp Alice -8.5 80 8.5", "tick 2");
        assertTrue(out.contains("[Alice] Act 1 of 3 complete!") && out.contains("[Alice] Ride the Marked Road: step 1 of 2."), out);
        String pig = find(host.run("entities"), "(\\d+) minecraft:pig at");
        // the ride counts only with the painting's carrot on a stick in hand
        out = supplies(host) + host.run("hold Alice 0", "ride Alice " + pig, "tp " + pig + " -0.5 80 10.5", "tick 2");
        // With slot 0 held instead of the carrot on a stick, riding the pig to its mark counts for
        // nothing.
        assertFalse(out.contains("done"), out);
        // Holding slot 5 makes the same ride count, and the click at 4 81 10 then ends act 2.
        out = host.run("hold Alice 5", "tick 2", "tp Alice 4.5 80 8.5", "Alice click 4 81 10");
        assertTrue(out.contains("[Alice] Act 2 of 3 complete!"), out);
        // The bow is drawn for 20 ticks and released at pitch -23. Reaching 15.5 81 5.5 afterwards
        // completes the portrait.
        out = supplies(host) + host.run("hold Alice 6", "tp Alice 11.5 80 0.5", "look Alice 0 -23", "Alice use", "tick 20", "Alice release",
                "tick 3", "tp Alice 15.5 81 5.5", "tick 2", "inv Alice");
        assertTrue(out.contains("[Alice] The Pointing Hand is complete. Spit spot, well done!"), out);
        // Only the inventory printed after the completion message is checked, so the quest bow and
        // arrows must be gone once the journey ends.
        String inventory = out.substring(out.lastIndexOf("Spit spot"));
        assertFalse(inventory.contains("minecraft:bow") || inventory.contains("minecraft:arrow"), out);
        // Completing the portrait also grants the complete_pointer award.
        assertTrue(MaryRoleService.hasAward(host.player("Alice"), ResourceLocation.fromNamespaceAndPath("marypoppins", "complete_pointer")));
    }

    @Test
    void anActThatRunsOutOfTimeStartsOverWithItsPigAndItems() {
        Host host = start(dir, "pigscene");
        supplies(host);
        host.run("tp Alice -12.5 80 3.5", "Alice click -13 82 5");
        supplies(host);
        String out = host.run("tp Alice -7.5 80 5.5", "Alice click -8 80 7");
        assertTrue(out.contains("[Alice] Pose the Pig: step 1 of 2."), out);
        String pig = find(host.run("entities"), "(\\d+) minecraft:pig at");
        // the pig on its mark counts only while the carrot is in hand, and the carrot goes into an item frame
        out = supplies(host) + host.run("give Alice item_frame", "hold Alice 6", "tp Alice -2.5 80 3.5", "Alice click -2 79 5",
                "tp " + pig + " -0.5 80 10.5", "tick 4");
        assertFalse(out.contains("Step 1 of 2 done"), out);
        String frame = find(host.run("entities"), "(\\d+) minecraft:item_frame");
        // Interacting with the carrot in slot 5 puts it into the frame.
        out = host.run("hold Alice 5", "Alice interact " + frame, "entities");
        assertTrue(out.contains("minecraft:item_frame at -1.50 80.00 5.50 holding 1 x minecraft:carrot"), out);
        // 1020 ticks let the act's time run out. The pig returns to -13.50 80.00 10.50, the frame
        // is emptied, the carrot leaves Alice, and the barrel at 3 80 -12 holds a carrot again.
        out = host.run("tick 1020", "entities", "inv Alice", "block 3 80 -12 " + WORLD);
        assertTrue(out.contains("[Alice] Out of time! Pose the Pig starts over.") && out.contains("minecraft:pig at -13.50 80.00 10.50"), out);
        assertFalse(out.contains("holding") || out.contains("x minecraft:carrot\n"), out);
        assertTrue(out.contains("[0: 1 x minecraft:carrot]"), out);
        // With fresh supplies and the pig on its mark, the step now completes.
        out = supplies(host) + host.run("tp " + pig + " -0.5 80 10.5", "tp Alice -2.5 80 6.5", "tick 2");
        assertTrue(out.contains("[Alice] Step 1 of 2 done!"), out);
    }

    @Test
    void theDummyWantsTheQuestWeaponTheShieldAHoldUnbrokenAndTheBowItsOwnArrows() {
        Host host = start(dir, "fighters");
        String dummy = find(host.run("entities"), "(\\d+) minecraft:armor_stand");
        // An ordinary wooden sword from give is refused, and the interact with the dummy reports
        // FAIL.
        String out = host.run("give Alice wooden_sword", "hold Alice 5", "Alice attack " + dummy, "Alice interact " + dummy);
        assertTrue(out.contains("[Alice] This step needs the painting's own Wooden Sword."), out);
        assertTrue(out.contains("Alice interacted with " + dummy + " minecraft:armor_stand") && out.contains(": FAIL"), out);
        // The quest sword from slot 6 hits the dummy. Crouching at -7.5 80 8.5 then completes both
        // Red Corner steps and act 1.
        out = supplies(host) + host.run("hold Alice 6", "Alice attack " + dummy, "tp Alice -7.5 80 8.5", "tick 2", "sneak Alice on", "tick 2", "sneak Alice off");
        assertTrue(out.contains("[Alice] Enter the Red Corner: step 2 of 2.") && out.contains("[Alice] Act 1 of 3 complete!"), out);
        // Stepping off the mark at -0.5 80 5.5 between the two 60-tick stretches breaks the shield
        // hold, so nothing is done yet.
        out = supplies(host) + host.run("hold Alice 6", "tp Alice -0.5 80 10.5", "tick 60", "tp Alice -0.5 80 5.5", "tick 2", "tp Alice -0.5 80 10.5", "tick 60");
        assertFalse(out.contains("Step 1 of 2 done"), out);
        // Twenty more ticks make 80 unbroken ticks on the mark, and that completes the step.
        out = host.run("tick 20", "give Alice arrow 4") + supplies(host);
        assertTrue(out.contains("[Alice] Step 1 of 2 done!"), out);
        // the plain arrows come first in the inventory, so they would be shot
        String bow = find(host.run("inv Alice"), "(\\d+): 1 x minecraft:bow");
        // The shot from 5.5 80 3.5 at pitch -15 would use a plain arrow, so it is refused and
        // leaves no arrow entity.
        out = host.run("hold Alice " + bow, "tp Alice 5.5 80 3.5", "look Alice 0 -15", "Alice use", "tick 20", "Alice release", "tick 3", "entities");
        assertTrue(out.contains("[Alice] This step needs the painting's own Arrow."), out);
        assertFalse(out.contains("minecraft:arrow at"), out);
    }

    @Test
    void aThrownQuestItemIsSpentWhetherItHitsTheTargetOrNot() {
        Host host = start(dir, "donkey_kong");
        // Thrown at pitch 60, into the ground, the snowball leaves no entity and makes no
        // progress.
        String out = supplies(host) + host.run("tp Alice -13.5 80 -1.5", "look Alice 0 60", "Alice use", "tick 5", "entities");
        assertFalse(out.contains("minecraft:snowball at") || out.contains("done"), out);
        // Aimed at pitch -15, the next throw completes step 1. Afterwards no snowball is left in
        // her inventory.
        out = host.run("look Alice 0 -15", "Alice use", "tick 5", "inv Alice");
        assertTrue(out.contains("Alice used 6 x minecraft:snowball") && out.contains("[Alice] Step 1 of 2 done!"), out);
        assertFalse(out.contains("snowball\n"), out);
    }
}
