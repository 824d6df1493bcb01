/*
 * Plays the Stage painting journey through a scripted Host and checks the text it prints. Every
 * test calls enter, which makes Alice Mary, optionally puts Bob in her outing party, and spawns
 * and enters the painting. Most tests then go on to setProps and cues. cues expands named cues
 * from CUES into host commands, so a cue sheet reads as a list of names. The tests cover a solo
 * run from rehearsals through the finale and its rewards, props that fit only their own pedestal
 * and only once, a wrong cue with its reset and shorter deadline, and a stage-fright snowball that
 * spoils a scene.
 */
package io.github.rennelix.marypoppins;

import static io.github.rennelix.marypoppins.PaintingSessionTest.CONFIG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 19: the Stage journey. */
class StageTest {
    /** Where a player plays each cue: a station is clicked from beside it, a mark is stood on. */
    private static final Map<String, String> CUES = Map.of(
            "bell", "tp %1$s -11 80 3;%1$s click -11 81 5", "note", "tp %1$s -5 80 4;%1$s click -5 80 6",
            "backdrop", "tp %1$s 0 80 4;%1$s click 0 80 6", "curtain", "tp %1$s 5 80 4;%1$s click 5 81 6",
            "left", "tp %1$s -7.5 88 0.5;%1$s click -8 88 0", "right", "tp %1$s 7.5 88 0.5;%1$s click 8 88 0",
            "red", "tp %1$s -4.5 81 1.5;tick 2", "blue", "tp %1$s 0.5 81 1.5;tick 2", "gold", "tp %1$s 5.5 81 1.5;tick 2");

    /**
     * JUnit fills this with a new empty directory for each test, and each Host is built on it, so
     * no saved state carries from one test to the next.
     */
    @TempDir
    Path dir;

    /** Mary (Alice), with Bob in her outing party when withBob, steps through the Stage painting. */
    private Host enter(boolean withBob) {
        Host host = new Host(dir, CONFIG);
        // Alice is opped and granted the role before anything else, then clicks 2 63 1 with slot 5
        // held and goes back to slot 0 before the painting is spawned.
        host.run("op Alice", "join Alice", "/marypoppins role grant Alice", "give Alice stone", "hold Alice 5", "Alice click 2 63 1", "hold Alice 0");
        // Bob's invite and acceptance come before any painting interaction, so he is already in
        // Alice's outing party when the painting is used.
        if (withBob) host.run("join Bob", "Alice /marypoppins outing invite Bob", "Bob /marypoppins outing accept Alice");
        // The spawn reply carries the painting's entity id, captured by the regex group and reused
        // as the interaction target.
        String painting = PaintingSessionTest.find(host.run("spawn painting 2 64 2 south minecraft:stage"), "spawned (\\d+)");
        // Alice interacts once sneaking and once normally; without Bob an empty string fills his
        // place in the command list, and twenty ticks are run before the host is returned.
        host.run("Alice interact " + painting + " sneak", "Alice interact " + painting, withBob ? "Bob interact " + painting : "", "tick 20");
        return host;
    }

    /** Alice takes the five props from their barrels and puts each on its pedestal. */
    private static String setProps(Host host) {
        // Each take empties slot 0 of one barrel, and each pedestal click uses whatever slot is
        // held. Slot 5 is used twice: for the mark at -12 80 3 before the barrel at 17 80 -14 is
        // visited, and again for 12 80 3 at the end. The joined output is returned so callers can
        // search it for progress lines.
        return host.run("tp Alice -15 80 -14", "Alice take -17 80 -14 0", "tp Alice -9 80 -13", "Alice take -9 80 -11 0",
                "tp Alice 0 80 -12", "Alice take 0 80 -14 0", "tp Alice 9 80 -13", "Alice take 9 80 -11 0",
                "tp Alice -12 80 1", "hold Alice 5", "Alice click -12 80 3", "tp Alice 15 80 -14", "Alice take 17 80 -14 0",
                "tp Alice -6 80 2", "hold Alice 6", "Alice click -6 80 4", "tp Alice 0 80 2", "hold Alice 7", "Alice click 0 80 4",
                "tp Alice 6 80 2", "hold Alice 8", "Alice click 6 80 4", "tp Alice 12 80 1", "hold Alice 5", "Alice click 12 80 3");
    }

    /**
     * Each cue name is looked up in CUES, every %1$s is filled with who, and the result is split
     * on ';' into separate host commands that are run and appended in order. For example, 'red'
     * with Alice becomes 'tp Alice -4.5 81 1.5' then 'tick 2'. A name missing from CUES gives null
     * from the map, and String.format then throws.
     */
    private static String cues(Host host, String who, String... cues) {
        StringBuilder out = new StringBuilder();
        for (String cue : cues) out.append(host.run(String.format(CUES.get(cue), who).split(";")));
        return out.toString();
    }

    @Test
    void maryAloneSetsTheStageRehearsesAndPlaysOpeningNightToTheFinale() {
        Host host = enter(false);
        String out = setProps(host);
        assertTrue(out.contains("[Alice] 5 of 5 props in place.") && out.contains("[Alice] 4. the backdrop"), out);
        // Instead of the 'left' entry, the second cue is reached by using the held slot 0 item for
        // thirty ticks from -8.5 80 0.5 and clicking the same lever at -8 88 0 that 'left' clicks;
        // that click must report cue 2 of 4.
        out = cues(host, "Alice", "bell") + host.run("tp Alice -8.5 80 0.5", "look Alice 0 -90", "hold Alice 0", "Alice use", "tick 30",
                "Alice click -8 88 0", "Alice release");
        assertTrue(out.contains("Alice clicked minecraft:lever[facing=north,face=floor,powered=false]: SUCCESS\n[Alice] Cue 2 of 4."), out);
        // Bell, the lever and these six cues make two rehearsals of four cues each; the eighth cue
        // ends rehearsal 2 and opens scene one.
        out = cues(host, "Alice", "note", "backdrop", "right", "note", "blue", "curtain");
        assertTrue(out.contains("[Alice] Rehearsal 2 of 2 complete!") && out.contains("[Alice] Scene one: the Enchanted Forest."), out);
        // The finale line must be the very last text printed by these nine cues, hence endsWith
        // rather than contains.
        out = cues(host, "Alice", "backdrop", "red", "bell", "right", "blue", "curtain", "gold", "left", "right");
        assertTrue(out.contains("[Alice] Scene three: the Grand Finale.") && out.endsWith("[Alice] Finale! Take your bows.\n"), out);
        // The sixty-tick wait is split as 59 and 1 so that the entity list is taken one tick
        // before the end; the checks run on the combined text of both calls, with the block at 0
        // 83 8 printed last.
        out = host.run("tick 59", "entities") + host.run("tick 1", "inv Alice", "block 0 83 8 " + PaintingSessionTest.WORLD);
        assertTrue(out.contains("showing minecraft:gold_block") && out.contains("[Alice] Bravo! Curtain Call!"), out);
        assertTrue(out.contains("experience level 7 (100 points)") && out.endsWith("minecraft:red_wool\n"), out);
        // The award and the excursion count are read from the player's stored data, not from
        // printed text; one completed visit must count exactly one excursion.
        assertTrue(MaryRoleService.hasAward(host.player("Alice"), ResourceLocation.fromNamespaceAndPath("marypoppins", "complete_stage")));
        assertEquals(1, PaintingSessionTest.data(host, "Alice").paintingProgress(new ResourceLocation("minecraft:stage")).excursionCount());
    }

    @Test
    void aPedestalTakesOnlyItsOwnPropFromTheBarrelsAndOnlyOnce() {
        Host host = enter(true);
        // Bob's own flower pot is refused at -12 80 3 because it did not come from a barrel. The
        // prop he then takes from -9 80 -11 and holds in slot 1 is refused at the same mark as the
        // wrong prop, since that mark wants the flower pot.
        String out = host.run("give Bob flower_pot", "tp Bob -12 80 1", "Bob click -12 80 3", "tp Bob -9 80 -13", "Bob take -9 80 -11 0",
                "hold Bob 1", "tp Bob -12 80 1", "Bob click -12 80 3");
        assertTrue(out.contains("[Bob] Use the props from the theatre's barrels.") && out.contains("[Bob] Wrong prop! This mark wants the flower pot."), out);
        // Bob places the barrel prop at -6 80 4, which shows up as Alice's progress, then clicks
        // the same pedestal holding slot 0 and is told it is already in place; after 100 ticks the
        // barrel at -9 80 -11 must still list no items.
        out = host.run("tp Bob -6 80 2", "Bob click -6 80 4", "hold Bob 0", "Bob click -6 80 4", "tick 100", "block -9 80 -11 " + PaintingSessionTest.WORLD);
        assertTrue(out.contains("[Alice] 1 of 5 props in place.") && out.contains("[Bob] That prop is already in place."), out);
        assertTrue(out.endsWith("minecraft:barrel[facing=east] []\n"), out);
    }

    @Test
    void aWrongCueStartsTheSheetOverAndShortensTheDeadline() {
        Host host = enter(true);
        // Right after the props are set, Bob plays the note station out of turn; the miss is
        // reported to Alice, and her click on the red carpet at -5 80 1 then fails.
        String out = setProps(host) + host.run("tp Bob -5 80 4", "Bob click -5 80 6", "tp Alice -5 80 3", "Alice click -5 80 1");
        assertTrue(out.contains("[Bob] 5. the red mark") && out.contains("[Alice] Bob missed the cue! Back to the top."), out);
        assertTrue(out.endsWith("Alice clicked minecraft:red_carpet: FAIL\n"), out);
        // No ticks have run since the miss, so the first deadline is exactly 1100 ticks: silent at
        // 1099, with the Too slow line on the next tick.
        assertFalse(host.run("tick 1099").contains("Too slow"));
        assertTrue(host.run("tick 1").contains("[Bob] Too slow! The cues start over."));
        // The second window adds up to 950 ticks (750, Bob's note, 199, and the single tick
        // below), shorter than the first 1100.
        out = host.run("tick 750") + cues(host, "Bob", "note") + host.run("tick 199");
        assertFalse(out.contains("Too slow"), out);
        // After the second timeout, Alice, holding slot 2, interacts with Bob and gets a hint. The
        // five cues that follow, four by Alice and the red mark by Bob, complete the first of
        // three rehearsals.
        out = host.run("tick 1", "hold Alice 2", "Alice interact Bob") + cues(host, "Alice", "bell", "left", "note", "backdrop") + cues(host, "Bob", "red");
        assertTrue(out.contains("[Alice] Too slow!") && out.contains("[Alice] Psst! The next cue is the bell."), out);
        assertTrue(out.contains("[Bob] Rehearsal 1 of 3 complete!") && out.contains("[Bob] 5. the bell"), out);
    }

    @Test
    void aStageFrightSnowballThatReachesTheStageInterruptsTheScene() {
        Host host = enter(false);
        setProps(host);
        // These are the eight rehearsal cues from the solo test, and the final backdrop plays the
        // first cue of scene one.
        cues(host, "Alice", "bell", "left", "note", "backdrop", "right", "note", "blue", "curtain", "backdrop");
        // With Alice standing at 0.5 80 6.5, the snowball thrown after 601 ticks is gone 40 ticks
        // later without spoiling the scene. With her at 0.5 88 0.5 for 600 ticks the scene is
        // spoiled, and the backdrop counts again as cue 1 of 3.
        String out = host.run("tp Alice 0.5 80 6.5", "tick 601", "entities");
        assertTrue(out.contains("[Alice] Stage fright!") && out.contains("minecraft:snowball") && out.contains("minecraft:slowness"), out);
        out = host.run("tick 40", "entities");
        assertFalse(out.contains("snowball") || out.contains("spoiled"), out);
        out = host.run("tp Alice 0.5 88 0.5", "tick 600") + cues(host, "Alice", "backdrop");
        assertTrue(out.contains("[Alice] A snowball from the gallery spoiled the scene! Back to the first cue."), out);
        assertTrue(out.endsWith("[Alice] Cue 1 of 3. Well done!\n"), out);
    }
}
