/*
 * Tests the Mary role across acquisition modes, commands, restarts and death. Each test makes a
 * Host from config lines, joins players and reads the chat. Some steps reach into
 * MaryRosterSavedData, OutingPartySavedData or the Mary capability directly, to set up or inspect
 * state. Calling writeConfig and then restart is how a test changes mode within the same world.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryRosterSavedData;
import io.github.rennelix.marypoppins.common.party.OutingPartySavedData;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3, 4, 5 and 24: acquisition modes, the role commands, and player state that lasts. */
class RoleTest {
    @TempDir
    Path dir;

    @Test
    void automaticGrantsUntilTheLimitAndCommandOnlyDoesNothing() {
        // Under AUTOMATIC with a limit of one, Alice, the first to join, takes the role and Bob
        // does not.
        Host host = new Host(dir, "acquisitionMode = \"AUTOMATIC\"", "maxMaryPlayers = 1");
        String out = host.run("join Alice", "join Bob", "Alice /marypoppins role status", "Bob /marypoppins role status");
        assertTrue(out.contains("[Alice] You have accepted the position."), out);
        assertTrue(out.contains("[Alice] You are Mary Poppins."), out);
        assertTrue(out.contains("[Bob] You are not Mary Poppins."), out);
        // After the switch to COMMAND_ONLY, a new player gets no letter and no role.
        host.writeConfig("acquisitionMode = \"COMMAND_ONLY\"");
        host.restart();
        out = host.run("join Carol", "inv Carol", "Carol /marypoppins role status");
        assertFalse(out.contains("letter"), out);
        assertTrue(out.contains("You are not Mary Poppins."), out);
    }

    @Test
    void theConfigFileIsWrittenWithItsDefaults() throws Exception {
        // Constructing a Host with no config lines is enough to write the file of defaults.
        new Host(dir);
        String config = Files.readString(dir.resolve("config/marypoppins-common.toml"));
        assertTrue(config.contains("acquisitionMode = \"LETTER\""), config);
        assertTrue(config.contains("maxMaryPlayers = 0"), config);
        assertTrue(config.contains("#Maximum invited party size, including Mary."), config);
    }

    @Test
    void roleCommandsAnswerAndNeedPermission() {
        Host host = new Host(dir, "acquisitionMode = \"COMMAND_ONLY\"", "maxMaryPlayers = 1");
        host.run("join Alice", "join Bob");
        // Bob is not op, so the role command is unknown to him.
        assertTrue(host.run("Bob /marypoppins role grant Bob").contains("Unknown or incomplete command"));
        // The console grants past maxMaryPlayers = 1, so Bob becomes a second Mary and an override
        // notice is shown.
        String out = host.run("/marypoppins role grant Alice", "/marypoppins role grant Bob", "/marypoppins role status Bob");
        assertTrue(out.contains("Gave the Mary role to 1 player(s)."), out);
        assertTrue(out.contains("The Mary player limit was overridden by an operator."), out);
        assertTrue(out.contains("Bob is Mary Poppins."), out);
        // Granting the role to a player who already holds it gives it to nobody.
        assertTrue(host.run("/marypoppins role grant Bob").contains("No one was given the Mary role"));

        var alice = host.player("Alice");
        var parties = OutingPartySavedData.get(alice.f_8924_);
        // An outing party is set up through the saved data directly and checked as present, so
        // that its removal on revoke can be seen.
        parties.invite(alice.m_20148_(), host.player("Bob").m_20148_(), 6, 0);
        assertTrue(parties.status(alice.m_20148_(), 0).isPresent());
        out = host.run("/marypoppins role revoke Alice", "/marypoppins role status Alice");
        assertTrue(out.contains("Took the Mary role from 1 player(s)."), out);
        assertTrue(out.contains("Alice is not Mary Poppins."), out);
        // Revoking Alice's role also removes her party.
        assertTrue(parties.status(alice.m_20148_(), 0).isEmpty());
        assertTrue(host.run("/marypoppins role revoke Alice").contains("None of those players held the Mary role."));
    }

    @Test
    void recoverRepairsTheRoleFromTheRosterAndGivesMissingEquipment() {
        Host host = new Host(dir, "acquisitionMode = \"COMMAND_ONLY\"");
        host.run("join Alice");
        var alice = host.player("Alice");
        // Alice is added to the roster alone, which leaves her capability without the role;
        // recover then repairs that and gives her the umbrella.
        MaryRosterSavedData.get(alice.f_8924_).add(alice.m_20148_());
        String out = host.run("/marypoppins recover Alice", "inv Alice");
        assertTrue(out.contains("Repaired the state of 1 player(s)."), out);
        assertTrue(out.contains("marypoppins:enchanted_umbrella"), out);
        assertTrue(alice.getCapability(MaryCapabilities.MARY).resolve().orElseThrow().isMary());
        // A second recover finds nothing left to repair.
        assertTrue(host.run("/marypoppins recover Alice").contains("Nothing needed repairing."));
    }

    @Test
    void roleAndOnboardingLastThroughRestartAndDeath() {
        Host host = new Host(dir);
        // In the default LETTER mode, Alice uses the letter and accepts the position, which makes
        // her Mary.
        host.run("join Alice", "Alice use", "press Accept the Position");
        // Five items in bag slot 3 let the test see that the bag lasts through both the restart
        // and the death.
        host.player("Alice").getCapability(MaryCapabilities.MARY).resolve().orElseThrow().bag()
                .setStackInSlot(3, new ItemStack(Items.f_42398_, 5));
        host.restart();
        assertTrue(host.run("join Alice", "Alice /marypoppins role status").contains("You are Mary Poppins."));
        // Death keeps both the role and the bag's five items.
        host.run("kill Alice");
        var data = host.player("Alice").getCapability(MaryCapabilities.MARY).resolve().orElseThrow();
        assertTrue(data.isMary());
        assertEquals(5, data.bag().getStackInSlot(3).m_41613_());
        assertTrue(host.run("Alice /marypoppins role status").contains("You are Mary Poppins."));
        // After a revoke, leaving and a restart, the role must still be gone when Alice rejoins.
        host.run("/marypoppins role revoke Alice", "leave Alice");
        host.restart();
        assertTrue(host.run("join Alice", "Alice /marypoppins role status").contains("You are not Mary Poppins."));
    }
}
