/*
 * Exercises outing parties through player commands, each test starting from three joined players
 * with only Mary holding the role. Invitations, accepts, declines, leaves and disbands are checked
 * by the chat lines they print, ticks are advanced to cross the expiry and prune times, and
 * restarts show the parties are kept in saved data. The party limit of 2 counts the leader, as the
 * status line "2 of 2: Mary, Bert" shows.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: outing parties. */
class OutingTest {
    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void start() {
        // COMMAND_ONLY keeps letters out of the setup, so roles come only from the grant commands.
        host = new Host(dir, "acquisitionMode = \"COMMAND_ONLY\"", "maxExcursionPartySize = 2");
        host.run("join Mary", "join Bert", "join Jane", "/marypoppins role grant Mary");
    }

    /**
     * Each failure prints the whole output, so a missing line shows what was printed instead.
     */
    private void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), out);
    }

    @Test
    void maryGathersAPartyThatLastsThroughARestart() {
        String out = host.run("Mary /marypoppins outing invite Bert", "Mary /marypoppins outing invite Jane",
                "Bert /marypoppins outing accept Mary", "Jane /marypoppins outing decline Mary",
                "Bert /marypoppins outing status");
        has(out, "[Bert] Mary has invited you on an outing.", "[Mary] Bert joined your outing party.",
                "[Mary] Jane declined your outing invitation.", "[Bert] Outing party led by Mary (2 of 2): Mary, Bert");
        host.restart();
        has(host.run("join Mary", "join Bert", "Mary /marypoppins outing status"),
                "[Mary] Outing party led by Mary (2 of 2): Mary, Bert");
    }

    @Test
    void invitationsAreRefusedWithTheirReason() {
        // Bert's first invite fails for lack of the role; once Bert joins, Mary's party of two is
        // full for Jane; granted the role later, Bert is still only a member, not the leader.
        String out = host.run("Bert /marypoppins outing invite Jane", "Mary /marypoppins outing invite Mary",
                "Mary /marypoppins outing invite Bert", "Mary /marypoppins outing invite Bert",
                "Bert /marypoppins outing accept Mary", "Mary /marypoppins outing invite Jane",
                "/marypoppins role grant Bert", "Bert /marypoppins outing invite Jane",
                "Jane /marypoppins outing status");
        has(out, "[Bert] Only Mary can invite players on an outing.", "[Mary] You cannot invite yourself on an outing.",
                "[Mary] Your outing party is full.", "[Bert] Only the leader of your outing party can send invitations.",
                "[Jane] You are not in an outing party.");
        assertEquals(3, out.split("You invited Bert").length, out); // a second invite refreshes it
        has(host.run("Jane /marypoppins outing invite Bert"), "[Jane] Only Mary can invite players on an outing.");
        host.run("/marypoppins role grant Jane");
        // Jane now has the role, but Bert already belongs to Mary's party.
        has(host.run("Jane /marypoppins outing invite Bert"), "[Jane] That player is already in an outing party.");
    }

    @Test
    void acceptingChecksTheLeaderTheExpiryAndTheRoom() {
        host.run("tick 50", "Mary /marypoppins outing invite Bert", "Mary /marypoppins outing invite Jane", "tick 2400");
        // Expired after 2400 ticks, until the server's prune every 200 ticks drops it.
        String out = host.run("Jane /marypoppins outing decline Mary", "Bert /marypoppins outing accept Mary",
                "Bert /marypoppins outing accept Jane", "Jane /marypoppins outing accept Mary");
        // Bert's accept gets the expired reply; after Jane's decline is answered as already
        // expired, her later accept finds no invitation at all.
        has(out, "[Bert] That invitation has expired.", "[Jane] That invitation had already expired.",
                "[Bert] That player is not Mary, so there is no outing to join.",
                "[Jane] You have no invitation from that player.");
        // 2600 ticks is the 2400-tick expiry plus one 200-tick prune interval, so the invitation
        // is gone rather than reported expired.
        host.run("Mary /marypoppins outing invite Bert", "tick 2600");
        has(host.run("Bert /marypoppins outing accept Mary"), "[Bert] You have no invitation from that player.");

        host.run("Mary /marypoppins outing invite Bert", "Mary /marypoppins outing invite Jane",
                "Bert /marypoppins outing accept Mary");
        // Bert's accept filled the party of two, so Jane's accept is refused while her pending
        // invitation can still be declined.
        out = host.run("Jane /marypoppins outing accept Mary", "Bert /marypoppins outing accept Mary",
                "Jane /marypoppins outing decline Mary");
        has(out, "[Jane] That outing party is already full.", "[Bert] You are already in an outing party.",
                "[Jane] You declined Mary's invitation.");
    }

    @Test
    void leavingAndDisbandingFollowTheLeaderRule() {
        host.run("Mary /marypoppins outing invite Bert", "Bert /marypoppins outing accept Mary");
        // A member cannot disband and a non-member can neither disband nor leave; Bert leaving
        // shrinks the party to Mary alone.
        String out = host.run("Bert /marypoppins outing disband", "Jane /marypoppins outing disband",
                "Jane /marypoppins outing leave", "Bert /marypoppins outing leave", "Mary /marypoppins outing status");
        has(out, "[Bert] Only the party leader can disband the outing party.", "[Jane] You are not in an outing party.",
                "[Bert] You left the outing party.", "[Mary] Outing party led by Mary (1 of 2): Mary");
        host.run("Mary /marypoppins outing invite Bert", "Bert /marypoppins outing accept Mary");
        // The leader leaving disbands the party, so Bert is left without one.
        out = host.run("Mary /marypoppins outing leave", "Bert /marypoppins outing status");
        has(out, "[Mary] You were the leader, so the outing party has been disbanded.", "[Bert] You are not in an outing party.");
        host.run("Mary /marypoppins outing invite Bert", "Bert /marypoppins outing accept Mary");
        out = host.run("Mary /marypoppins outing disband", "Bert /marypoppins outing status");
        has(out, "[Mary] Your outing party has been disbanded.", "[Bert] You are not in an outing party.");
    }

    @Test
    void theServerTickPrunesAnIdlePartyFromTheSavedData() throws Exception {
        // 71999 idle ticks keep the party; 200 more, one prune interval, remove it from the saved
        // file.
        host.run("Mary /marypoppins outing invite Bert", "Bert /marypoppins outing accept Mary", "tick 71999");
        has(host.run("Bert /marypoppins outing status"), "(2 of 2)");
        host.run("tick 200");
        host.restart(); // status would prune by itself, so the saved file shows the tick's prune
        has(Files.readString(dir.resolve("world/data/marypoppins_outing_parties.snbt")), "Parties:[]");
    }
}
