/*
 * Covers the letter flow from join to a decision: using the letter opens its screen, and each
 * button press is followed by checks on chat, inventory, awards or the saved onboarding state. Two
 * tests change the config between restarts, since Host writes it before the start and a restart
 * reads it again.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.OnboardingState;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: onboarding by letter. */
class OnboardingTest {
    @TempDir
    Path dir;

    @Test
    void acceptingTheLetterMakesMaryWithHerEquipment() {
        Host host = new Host(dir);
        String out = host.run("join Alice", "Alice use", "screen");
        assertTrue(out.contains("screen: A Letter of Appointment"), out);
        out = host.run("press Accept the Position", "inv Alice");
        assertTrue(out.contains("You have accepted the position."), out);
        for (String item : new String[] {"enchanted_umbrella", "carpet_bag", "measuring_tape", "spoonful_of_sugar", "firm_word"}) {
            assertTrue(out.contains("marypoppins:" + item), out);
        }
        assertFalse(out.contains("appointment_letter"), out);
        assertTrue(MaryRoleService.hasAward(host.player("Alice"), ResourceLocation.fromNamespaceAndPath("marypoppins", "accept_position")));
    }

    @Test
    void notYetKeepsTheLetterAndDeclineTakesIt() {
        Host host = new Host(dir);
        host.run("join Alice", "Alice use");
        // Not Yet closes the choice but leaves the letter, so it can be used again right after.
        assertTrue(host.run("press Not Yet", "inv Alice").contains("appointment_letter"));
        String out = host.run("Alice use", "press Decline");
        assertTrue(out.contains("You have declined the position."), out);
        assertFalse(host.run("inv Alice").contains("appointment_letter"));
        // The decline is stored in the capability as DECLINED, not only shown in chat.
        assertEquals(OnboardingState.DECLINED, host.player("Alice").getCapability(MaryCapabilities.MARY).resolve().orElseThrow().onboardingState());
    }

    @Test
    void acceptAtTheLimitIsRefusedAndTheLetterKept() {
        Host host = new Host(dir, "maxMaryPlayers = 1");
        // With the cap at one and Bob already granted, Alice's accept meets the limit.
        host.run("join Alice", "join Bob", "/marypoppins role grant Bob", "Alice use");
        String out = host.run("press Accept the Position", "inv Alice");
        assertTrue(out.contains("There are already as many Marys as this world allows."), out);
        assertTrue(out.contains("appointment_letter"), out);
    }

    @Test
    void aChangedModeIsToldAndNothingChanges() {
        Host host = new Host(dir);
        host.run("join Alice", "Alice use");
        // The letter was handed out under LETTER mode; switching to COMMAND_ONLY and restarting
        // leaves that letter in the inventory to press Accept on.
        host.writeConfig("acquisitionMode = \"COMMAND_ONLY\"");
        host.restart();
        host.run("join Alice", "Alice use");
        String out = host.run("press Accept the Position", "Alice /marypoppins role status");
        assertTrue(out.contains("Appointments are no longer made by letter"), out);
        assertTrue(out.contains("You are not Mary Poppins."), out);
    }

    @Test
    void aFullInventoryGetsTheLetterDroppedAtTheFeet() {
        Host host = new Host(dir, "acquisitionMode = \"COMMAND_ONLY\"");
        // 2304 stone is 36 stacks of 64, enough to fill the main inventory, and COMMAND_ONLY gives
        // no letter on this first join; leaving saves the full inventory before the mode changes.
        host.run("join Alice", "give Alice stone 2304", "leave Alice");
        host.writeConfig("acquisitionMode = \"LETTER\"");
        host.restart();
        String out = host.run("join Alice", "inv Alice");
        assertTrue(out.contains("A letter has arrived for you."), out);
        assertFalse(out.contains("appointment_letter"), out);
        // The letter cannot fit, so it is found as an item entity in Alice's level instead of in
        // her inventory.
        assertTrue(host.player("Alice").m_9236_().allEntities().stream().anyMatch(e -> e instanceof ItemEntity item
                && item.m_32055_().m_150930_(ModItems.APPOINTMENT_LETTER.get())));
    }
}
