/*
 * Checks that a painting session saved with a Storybook journey state in place of the portrait's
 * still loads and plays. legacy starts a portrait session through PortraitTest.start, stops the
 * host, and rewrites the saved SNBT so the PortraitJourney compound is replaced with the given
 * text. It then opens a new Host without a config string on the same directory. Each test rejoins
 * Alice and plays on from the goal written into the save.
 */
package io.github.rennelix.marypoppins;

import static io.github.rennelix.marypoppins.PaintingSessionTest.WORLD;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 21: a saved session whose journey state holds a Storybook compound (goals at -11 80 5, 0 80 12, 11 80 5). */
class StorybookTest {
    /**
     * Matches PortraitJourney and its braced body, allowing compounds nested one level inside it;
     * a deeper nesting would not match, and replaceAll would then leave the save unchanged.
     */
    private static final String PORTRAIT_STATE = "PortraitJourney:\\{[^{}]*(\\{[^{}]*\\}[^{}]*)*\\}";

    @TempDir
    Path dir;

    /** Alice is inside the portrait's session; the world is stopped, its saved journey state rewritten, and started again. */
    private Host legacy(String variant, String replacement) throws IOException {
        PortraitTest.start(dir, variant).run("stop");
        Path file = dir.resolve("world/data/marypoppins_painting_sessions.snbt");
        String saved = Files.readString(file);
        // The replacement is a regex replacement string, so '$0' in it stands for the whole
        // matched PortraitJourney text.
        Files.writeString(file, saved.replaceAll(PORTRAIT_STATE, replacement));
        return new Host(dir);
    }

    @Test
    void aLegacySignalStoryResumesAfterARestartAndIsCompleted() throws IOException {
        Host host = legacy("alban", "Storybook:{CurrentGoal:\"visit_amethyst_block\"}");
        // The goal at 11 80 5 is tapped first, out of order, and is refused; -11 80 5 then
        // completes the first page.
        String out = host.run("join Alice", "tick 2", "tp Alice 11.5 80 3.5", "Alice click 11 80 5", "tp Alice -10.5 80 3.5", "Alice click -11 80 5");
        assertTrue(out.contains("[Alice] Find the Amethyst Block and give it a tap."), out);
        assertTrue(out.contains("[Alice] That part of the story comes later.") && out.contains("[Alice] 1 of 3 pages of the story complete."), out);
        // The remaining goals, 0 80 12 and then 11 80 5, finish the story, and the block at 11 80
        // 5 is read back afterwards.
        out = host.run("tp Alice 0.5 80 10.5", "Alice click 0 80 12", "tp Alice 11.5 80 3.5", "Alice click 11 80 5", "block 11 80 5 " + WORLD);
        assertTrue(out.contains("[Alice] The Albanian Sitter is complete. And they all lived happily ever after!"), out);
        assertTrue(out.endsWith("minecraft:sea_lantern\n"), out);
        assertTrue(MaryRoleService.hasAward(host.player("Alice"), ResourceLocation.fromNamespaceAndPath("marypoppins", "complete_alban")));
    }

    @Test
    void aLegacyDeliveryTakesOnlyTheOfferingThePaintingGave() throws IOException {
        Host host = legacy("graham", "Storybook:{CurrentGoal:\"deliver_clock\"}");
        String out = host.run("join Alice", "tick 2", "give Alice clock", "hold Alice 5", "tp Alice -10.5 80 3.5", "Alice click -11 80 5");
        assertTrue(out.contains("[Alice] Bring the Clock to the Bookshelf.") && out.contains("[Alice] Use the offering the painting gave you."), out);
        out = PortraitTest.supplies(host) + host.run("inv Alice");
        String book = PaintingSessionTest.find(out, "(\\d+): 1 x minecraft:book");
        // Cutting just after '  5:' strips the number from slot 5's own line, so the regex skips
        // the clock given by command and finds the first clock listed after it, the one from the
        // supplies.
        String clock = PaintingSessionTest.find(out.substring(out.indexOf("  5:") + 4), "(\\d+): 1 x minecraft:clock");
        out = host.run("hold Alice " + book, "tp Alice -10.5 80 3.5", "Alice click -11 80 5", "hold Alice " + clock, "Alice click -11 80 5");
        assertTrue(out.contains("[Alice] This spot wants Clock.") && out.contains("[Alice] 1 of 3 pages of the story complete."), out);
    }

    @Test
    void aSessionThePortraitControllerAlreadyOwnsStaysAPortrait() throws IOException {
        // '$0' puts the original PortraitJourney back after the Storybook compound, so the save
        // holds both, and the portrait's steps are the ones announced.
        Host host = legacy("alban", "Storybook:{CurrentGoal:\"visit_amethyst_block\"},$0");
        String out = host.run("join Alice", "tick 2");
        assertTrue(out.contains("[Alice] Choose the Fez: step 1 of 2."), out);
        assertFalse(out.contains("Amethyst"), out);
    }
}
