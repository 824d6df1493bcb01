/*
 * Drives a scripted Host through painting journeys and checks the printed text, the entity
 * listings or the players' MaryData. hang builds Mary's outing and a wall with a painting on it,
 * enter opens that painting and steps the party inside, and each test then runs more console
 * commands against the result. The helpers are static so that PortraitTest can reuse WORLD and
 * find. Each test makes a fresh Host in its own temporary directory. Calling restart within a test
 * is how the tests check that a session lasts across a server restart.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.world.PaintedWorld;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15 and 16: painting portals and sessions in the painted world. */
class PaintingSessionTest {
    /**
     * At 20 ticks a second, portalOpenSeconds = 3 is 60 ticks, which is why the tests tick 60, or
     * 59 and then one more, to reach the closing edge. journeyDurationSeconds = 30 is 600 ticks,
     * which matches the tick 600 the tests use to let a journey run out.
     */
    static final String[] CONFIG = {"acquisitionMode = \"COMMAND_ONLY\"", "portalOpenSeconds = 3", "journeyDurationSeconds = 30"};
    /**
     * This dimension id starts the entity lines of anything inside the painted world, so its
     * absence from an entity listing means nobody is left in there.
     */
    static final String WORLD = "marypoppins:painted_world";

    @TempDir
    Path dir;

    /** Alice (Mary, umbrella in hand) leads Bob's outing beside a painting hung on a stone wall; gives the painting's id. */
    static String hang(Host host, String variant) {
        // The order matters here. Alice must be op and Mary before she can invite, and Bob must
        // accept to join her party. She then places the stone she is given by clicking 2 63 1,
        // which builds the wall the painting at 2 64 2 hangs on.
        host.run("op Alice", "join Alice", "join Bob", "/marypoppins role grant Alice", "Alice /marypoppins outing invite Bob",
                "Bob /marypoppins outing accept Alice", "give Alice stone", "hold Alice 5", "Alice click 2 63 1", "hold Alice 0");
        // find pulls the entity id out of the spawn reply; for example, "spawned 42" gives 42,
        // which later commands use to target the painting.
        return find(host.run("spawn painting 2 64 2 south " + variant), "spawned (\\d+)");
    }

    /** Alice opens the painting and Bob, then Alice, step in. */
    static String enter(Host host, String painting) {
        // The sneaking interact opens the portal, and each plain interact that follows steps one
        // player in. The output of all three is returned together.
        return host.run("Alice interact " + painting + " sneak", "Bob interact " + painting, "Alice interact " + painting);
    }

    /**
     * If there is no match, the assertion fails with the searched text as its message, so a broken
     * step shows the whole output. Otherwise the first capture group of the first match is
     * returned.
     */
    static String find(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), text);
        return matcher.group(1);
    }

    static String returnPainting(Host host) {
        // The line must begin with the WORLD dimension id, so this finds the painting inside the
        // painted world (the way home) and not the overworld one.
        return find(host.run("entities"), WORLD + " (\\d+) minecraft:painting");
    }

    static MaryData data(Host host, String name) {
        // This throws when the capability is absent, so a missing capability fails the test
        // instead of giving null.
        return host.player(name).getCapability(MaryCapabilities.MARY).resolve().orElseThrow();
    }

    @Test
    void maryOpensAPortalForHerPartyThatClosesInTime() {
        Host host = new Host(dir, CONFIG);
        String painting = hang(host, "minecraft:wasteland");
        // Carol joins after the invites were made, so she is not in Alice's party and is refused,
        // while Bob, a member, is told that the painting opened.
        String out = host.run("join Carol", "Alice interact " + painting + " sneak", "Carol interact " + painting);
        assertTrue(out.contains("[Alice] The painting opens. Step inside before it closes!"), out);
        assertTrue(out.contains("[Bob] Alice has opened a painting. Step inside!"), out);
        assertTrue(out.contains("[Carol] You were not invited into this painting."), out);
        // After 60 ticks the 3-second portal has closed, so Bob's interact no longer enters the
        // painting and ends in a plain PASS result.
        out = host.run("tick 60", "Bob interact " + painting);
        assertTrue(out.endsWith(": PASS\n"), out);

        // A variant with no journey behind it opens nothing, but the attempt still records it as
        // discovered in Alice's data.
        String earth = find(host.run("spawn painting -2 64 2 south minecraft:earth"), "spawned (\\d+)");
        assertTrue(host.run("Alice interact " + earth + " sneak").contains("[Alice] No journey waits behind this painting yet."));
        assertTrue(data(host, "Alice").hasDiscoveredPainting(new ResourceLocation("minecraft:earth")));
    }

    @Test
    void invitedPlayersEnterAtTheEntryPointAndComeHomeWithoutQuestItems() {
        Host host = new Host(dir, CONFIG);
        String out = enter(host, hang(host, "minecraft:wasteland")) + host.run("entities");
        assertTrue(out.contains("[Bob] You step into the Wasteland."), out);
        // Both party members arrive at the same entry point, 0.50 80.00 -15.50, in the painted
        // world.
        assertTrue(out.contains("at 0.50 80.00 -15.50 Alice") && out.contains("at 0.50 80.00 -15.50 Bob"), out);
        out = host.run("Alice break 0 79 -15");
        // The sand under the entry point must survive the break, with both the failure and the
        // refusal message printed.
        assertTrue(out.contains("Alice could not break minecraft:sand") && out.contains("[Alice] The painted world cannot be changed here."), out);

        String back = returnPainting(host);
        // Taking slot 0 of the container at 0 80 -10 yields a dandelion quest item, which leaving
        // the painting must strip.
        assertTrue(host.run("tp Alice 0 80 -12", "Alice take 0 80 -10 0").contains("Alice took 1 x minecraft:dandelion"));
        out = host.run("tp Alice 0 80 -16", "Alice interact " + back, "inv Alice", "entities");
        assertTrue(out.contains("[Alice] You step back out of the painting."), out);
        // Alice comes back at 0.50 64.00 0.50 in the overworld, and the dandelion is gone from
        // both her inventory and the entity list.
        assertTrue(Pattern.compile("overworld \\d+ minecraft:player at 0.50 64.00 0.50 Alice").matcher(out).find(), out);
        assertFalse(out.contains("dandelion"), out);

        // Bob stayed inside, so the 600-tick journey runs out on him. He is warned first and then
        // sent home, after which no entity line mentions the painted world.
        out = host.run("tick 600", "entities");
        assertTrue(out.contains("[Bob] The painting is fading away! Ten seconds left."), out);
        assertTrue(out.contains("[Bob] The painting faded, and you found yourself back home."), out);
        assertFalse(out.contains(WORLD), out);
    }

    @Test
    void theReturnAndDebugCommandsAnswer() {
        Host host = new Host(dir, CONFIG);
        host.run("op Alice", "join Alice", "join Bob", "/marypoppins role grant Alice");
        // The first debug call names an unknown variant and the second starts the journey. The
        // third fails because Alice is already on a journey. Bob is not op, so the command is
        // unknown to him.
        String out = host.run("Alice /marypoppins painting debug minecraft:nosuch", "Alice /marypoppins painting debug minecraft:wasteland",
                "Alice /marypoppins painting debug minecraft:wasteland", "Bob /marypoppins painting debug minecraft:wasteland");
        assertTrue(out.contains("[Alice] Could not start a journey for minecraft:nosuch."), out);
        assertTrue(out.contains("[Alice] You step into the Wasteland.") && out.contains("[Alice] Started the minecraft:wasteland journey for Alice."), out);
        assertTrue(out.contains("[Alice] Could not start a journey for minecraft:wasteland."), out);
        assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
        // Returning Alice brings one player out, while Bob, who never entered, needs no bringing
        // back.
        out = host.run("/marypoppins painting return Alice", "/marypoppins painting return Bob");
        assertTrue(out.contains("[Alice] You step back out of the painting.") && out.contains("Brought 1 player(s) back out of the paintings."), out);
        assertTrue(out.contains("No one needed bringing back from a painting."), out);
    }

    @Test
    void thePortalTakesTheNearestMembersInRangeUpToThePartyLimitAndOnlyUntilItCloses() {
        Host host = new Host(dir, CONFIG);
        hang(host, "minecraft:wasteland");
        for (String name : new String[] {"Carol", "Dan", "Eve"})
            host.run("join " + name, "Alice /marypoppins outing invite " + name, name + " /marypoppins outing accept Alice");
        // The limits are written before the restart so that they are in force afterwards.
        // maxExcursionPartySize = 3 counts Mary, which leaves two guest places.
        host.writeConfig("acquisitionMode = \"COMMAND_ONLY\"", "portalOpenSeconds = 3", "maxExcursionPartySize = 3");
        host.restart();
        // Everyone rejoins after the restart, and the painting id is read back from the overworld
        // entity list.
        String painting = find(host.run("join Alice", "join Bob", "join Carol", "join Dan", "join Eve", "entities"), "overworld (\\d+) minecraft:painting");
        // With two guest places, Carol at 3 64 3 and Dan at 2 64 -1, the two nearest, are invited.
        // Bob and Eve are the two reported as left out, and neither gets a message.
        host.run("tp Bob 6 64 6", "tp Carol 3 64 3", "tp Dan 2 64 -1", "tp Eve 20 64 20");
        String out = host.run("Alice interact " + painting + " sneak");
        assertTrue(out.contains("[Alice] 2 party member(s) were too far away to be invited."), out);
        assertFalse(out.contains("[Bob]") || out.contains("[Eve]"), out);
        // Dan's entry at tick 59 is still inside the 60-tick window. The single tick after it
        // closes the portal, so Alice's own interact then ends in PASS.
        out = host.run("Bob interact " + painting, "Carol interact " + painting, "tick 59", "Dan interact " + painting);
        assertTrue(out.contains("[Bob] You were not invited into this painting."), out);
        assertTrue(out.contains("[Carol] You step into the Wasteland.") && out.contains("[Dan] You step into the Wasteland."), out);
        out = host.run("tick", "Alice interact " + painting);
        assertTrue(out.endsWith(": PASS\n"), out);
    }

    @Test
    void playersAreKeptInsideTheSceneAndLeavingItEndsTheirVisit() {
        Host host = new Host(dir, CONFIG);
        enter(host, hang(host, "minecraft:wasteland"));
        // Teleported out of the scene, Alice is pulled back to the entry point on the next tick.
        String out = host.run("tp Alice 0 80 30", "tick", "entities");
        assertTrue(Pattern.compile(WORLD + " \\d+ minecraft:player at 0.50 80.00 -15.50 Alice").matcher(out).find(), out);
        // Bob, teleported into another dimension, counts as leaving, so his session ends while
        // Alice's goes on.
        out = host.run("tp Bob 5 64 5 minecraft:overworld", "tick");
        assertTrue(out.contains("[Bob] You step back out of the painting."), out);
        assertTrue(data(host, "Bob").activeSession().isEmpty() && data(host, "Alice").activeSession().isPresent());
    }

    @Test
    void theSceneIsProtected() {
        Host host = new Host(dir, CONFIG);
        enter(host, hang(host, "minecraft:wasteland"));
        // Stone placed against 0 79 -14 must not appear at 0 80 -14, so the block query reads air.
        String out = host.run("give Alice stone", "hold Alice 5", "Alice click 0 79 -14", "block 0 80 -14 " + WORLD);
        assertTrue(out.contains(": FAIL") && out.endsWith("minecraft:air\n"), out);
        out = host.run("give Alice water_bucket", "hold Alice 6", "Alice click 0 79 -14", "give Alice flint_and_steel", "hold Alice 7", "Alice click 0 79 -14");
        // split with a limit of -1 keeps trailing empty pieces, so a length of 3 means exactly two
        // refusals: one for the water bucket and one for the flint and steel.
        assertTrue(out.split("The painted world cannot be changed here.", -1).length == 3, out);
        assertFalse(out.contains("SUCCESS"), out);
        // The attack on the return painting is cancelled, so the way home cannot be broken.
        assertTrue(host.run("Alice attack " + returnPainting(host)).contains("was cancelled"));

        // These explosions are started on the server levels directly, not by a player. The blast
        // in the painted level leaves the chest at 0 80 -10 standing, while after a like blast in
        // the level that a plain block query reads, the block at 0 63 10 is air.
        var painted = host.console().server().m_129880_(PaintedWorld.LEVEL_KEY);
        painted.explode(null, 0.5, 80.5, -9.5, 3);
        assertTrue(host.run("block 0 80 -10 " + WORLD).startsWith("minecraft:chest"));
        host.console().server().m_129783_().explode(null, 0.5, 63.5, 10.5, 3);
        assertTrue(host.run("block 0 63 10").startsWith("minecraft:air"));
    }

    @Test
    void deathInsideSendsTheDropsHomeButNotTheQuestItems() {
        Host host = new Host(dir, CONFIG);
        enter(host, hang(host, "minecraft:wasteland"));
        // The three diamonds are ordinary items, while the dandelion taken from the container is a
        // quest item.
        host.run("give Alice diamond 3", "tp Alice 0 80 -12", "Alice take 0 80 -10 0");
        String out = host.run("kill Alice", "entities");
        assertTrue(out.contains("[Alice] You step back out of the painting."), out);
        // The diamonds drop at the overworld return point 0.50 64.00 0.50, not inside the
        // painting.
        assertTrue(Pattern.compile("overworld \\d+ minecraft:item at 0.50 64.00 0.50 3 x minecraft:diamond").matcher(out).find(), out);
        assertFalse(out.contains("dandelion"), out);
        // Even 60 ticks later, no dandelion reaches her inventory.
        assertFalse(host.run("tick 60", "inv Alice").contains("dandelion"));
    }

    @Test
    void aSessionResumesAfterARestartAndAnAbsentPlayerIsRecoveredOnLogin() {
        Host host = new Host(dir, CONFIG);
        enter(host, hang(host, "minecraft:wasteland"));
        // Alice takes slots 0 and 1 of the container and places the first item at -10 80 2 from
        // slot 5. Bob then leaves, so he is offline for the restart.
        host.run("tp Alice 0 80 -12", "Alice take 0 80 -10 0", "Alice take 0 80 -10 1", "tp Alice -10 81 0", "hold Alice 5", "Alice click -10 80 2", "leave Bob");
        host.restart();
        // After the restart Alice is back where she stood in the painted world, and the scene's
        // painting exists again.
        String out = host.run("tick", "join Alice", "entities");
        assertTrue(Pattern.compile(WORLD + " \\d+ minecraft:player at -10.00 81.00 0.00 Alice").matcher(out).find(), out);
        assertTrue(out.contains(WORLD) && out.contains("minecraft:painting"), out);
        // The patch placed before the restart is still counted, so placing the second one makes 2
        // of 3.
        out = host.run("tp Alice 10 81 0", "hold Alice 6", "Alice click 10 80 2");
        assertTrue(out.contains("[Alice] 2 of 3 patches restored."), out);

        // When the journey times out Alice is sent home. Bob, who was offline at that moment, gets
        // the same message when he next joins, and the painted world is then empty.
        out = host.run("tick 600");
        assertTrue(out.contains("[Alice] The painting faded, and you found yourself back home."), out);
        out = host.run("join Bob", "entities");
        assertTrue(out.contains("[Bob] The painting faded, and you found yourself back home."), out);
        assertFalse(out.contains(WORLD), out);
    }
}
