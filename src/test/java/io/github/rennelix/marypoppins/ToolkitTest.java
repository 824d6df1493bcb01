/*
 * Tests Mary's toolkit items on a host configured with acquisitionMode COMMAND_ONLY, where Mary,
 * Bob and Cat join before each test and only Mary holds the role. Each test drives the host with
 * commands, checks printed lines with has, and reads player and mob state straight from the game
 * objects the host returns. Cooldowns are crossed by running exact tick counts, such as 39 then 1
 * for the tape. The cases cover the umbrella's slowed fall for Mary and nearby party members, the
 * tape's readings, the spoonful's treatment order and wear, the firm word's reach, and refusals
 * for anyone but Mary.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.registry.ModItems;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 to 10: the enchanted umbrella, the measuring tape, the spoonful of sugar, the firm word and their refusals. */
class ToolkitTest {
    @TempDir
    Path dir;
    /**
     * Rebuilt by start before each test, so no player state, cooldown or spawned entity carries
     * over.
     */
    Host host;

    @BeforeEach
    void start() {
        host = new Host(dir, "acquisitionMode = \"COMMAND_ONLY\"");
        host.run("join Mary", "join Bob", "join Cat", "/marypoppins role grant Mary");
    }

    /**
     * The whole output is the failure message, so a missing line shows what the host printed
     * instead.
     */
    private static void has(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), out);
    }

    /** Spawns an entity and returns its id. */
    private String spawn(String args) {
        // The id is the digits after 'spawned '; a reply without them fails at assertTrue instead
        // of throwing from group.
        Matcher m = Pattern.compile("spawned (\\d+) ").matcher(host.run("spawn " + args));
        assertTrue(m.find());
        return m.group(1);
    }

    private Mob mob(String id) {
        // Resolves the id in the level reached from Mary through m_9236_; the cast means this
        // helper serves only for spawned mobs.
        return (Mob) host.player("Mary").m_9236_().entityById(Integer.parseInt(id));
    }

    private float health(String name) {
        return host.player(name).m_21223_();
    }

    private void party() {
        // Only Cat joins Mary's outing, leaving Bob and any later player outside it, which the
        // umbrella and firm word tests use to compare the two.
        host.run("Mary /marypoppins outing invite Cat", "Cat /marypoppins outing accept Mary");
    }

    @Test
    void theUmbrellaLetsMaryFloatDownUnhurtButNoOneElse() {
        host.run("hold Mary 0", "tp Mary 0 94 0", "Mary use", "tick 40");
        // Starting from 94, the value from m_20186_ must still be above 80 forty ticks later,
        // which the message calls a slow glide.
        assertTrue(host.player("Mary").m_20186_() > 80, "a slow glide, not a fall");
        host.run("tick 80");
        assertTrue(host.player("Mary").m_20096_());
        // Landing with full health shows the umbrella spared Mary all fall damage.
        assertEquals(20, health("Mary"));
        host.run("Mary release", "tp Mary 0 74 0", "tick 40");
        assertEquals(13, health("Mary")); // ten blocks without it: seven damage
        // From 79 to the ground at 64 is fifteen blocks, so Bob takes 15 - 3 = 12 and keeps 8, the
        // same as with no umbrella at all.
        host.run("give Bob marypoppins:enchanted_umbrella", "hold Bob 0", "Bob use", "tp Bob 5 79 0", "tick 60");
        assertEquals(8, health("Bob"));
    }

    @Test
    void theUmbrellaSlowsAirborneCompanionsWithinEightBlocksOnly() {
        party();
        // Cat is in Mary's party and Dan is not; both start two blocks from her at her height.
        host.run("join Dan", "look Mary 0 90", "hold Mary 0", "tp Mary 0 94 0", "tp Cat 2 94 0", "tp Dan -2 94 0", "Mary use", "tick 40");
        assertTrue(host.player("Cat").m_20186_() > host.player("Mary").m_20186_() + 1, "Cat falls slower than Mary");
        assertTrue(host.player("Dan").m_20096_());
        host.run("tick 80");
        assertTrue(health("Cat") >= 17, "Cat was slowed until Mary landed");
        // Dan fell thirty blocks from 94 to 64, and 27 damage is more than his 20 health.
        assertEquals(0, health("Dan"));
        // Nothing released the umbrella, so Mary is still gliding; at x = 9 Cat is one block past
        // the eight-block reach.
        host.run("tp Mary 0 94 0", "tp Cat 9 94 0", "tick 40");
        assertTrue(host.player("Cat").m_20096_() && !host.player("Mary").m_20096_(), "nine blocks away Cat falls freely");
    }

    @Test
    void theTapeMeasuresAndThenWaitsItsCooldown() {
        String zombie = spawn("zombie 3 64 0");
        // The zombie left at 6 of 20 health reads as fragile; measuring Bob right after is
        // refused, so he gets no message.
        String out = host.run("hurt " + zombie + " 14", "hold Mary 2", "Mary interact " + zombie, "Mary interact Bob");
        has(out, "[Mary] Measurements for Zombie:", "[Mary] Condition: fragile, and in need of care.",
                "[Mary] Armour: none at all.", "[Mary] Behaviour: ill-tempered.", "[Mary] Not so fast. Give it a moment.");
        assertFalse(out.contains("[Bob]"), out);
        // The cooldown is exactly forty ticks: after 39 the reading is still refused, and one tick
        // more lets Bob be measured.
        assertFalse(host.run("tick 39", "Mary interact Bob").contains("Measurements for Bob"));
        has(host.run("tick 1", "Mary interact Bob"), "[Mary] Measurements for Bob:",
                "[Mary] Condition: practically perfect in every way.", "[Mary] Behaviour: composed.", "[Bob] Mary has measured you.");
    }

    @Test
    void theTapeRanksLowHealthOverAilmentsAndAilmentsOverHealth() {
        String zombie = spawn("zombie 3 64 0"), pig = spawn("pig 4 64 0");
        host.run("hold Mary 2", "effect " + zombie + " poison 600");
        // A poisoned zombie at full health reads as out of sorts. Hurt to 6 while still poisoned,
        // it reads as fragile, so low health ranks above the ailment. The pig at 5 of 10 with no
        // ailment reads as on the mend. The 40-tick gaps clear the tape's cooldown.
        has(host.run("Mary interact " + zombie), "Condition: out of sorts.");
        has(host.run("tick 40", "hurt " + zombie + " 14", "Mary interact " + zombie), "Condition: fragile");
        has(host.run("tick 40", "hurt " + pig + " 5", "Mary interact " + pig), "Condition: on the mend.", "Behaviour: curious.");
        var bob = host.player("Bob"); // full iron: 15 armour, one short of fortified
        bob.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        bob.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
        bob.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
        bob.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        has(host.run("tick 40", "Mary interact Bob"), "Armour: sensible.");
    }

    @Test
    void theSpoonfulGivesOneTreatmentPerUse() {
        // After 9000 ticks of hunger Bob is also burning, poisoned and wounded; one use treats
        // only the flames, and the immediate second use is refused.
        String out = host.run("effect Bob hunger 9000", "tick 9000", "ignite Bob", "effect Bob poison 600", "hurt Bob 5",
                "hold Mary 3", "Mary interact Bob", "Mary interact Bob");
        has(out, "[Mary] A spoonful of sugar put out the flames on Bob.", "[Bob] Mary put out your flames with a spoonful of sugar.",
                "[Mary] Not so fast. Give it a moment.");
        assertFalse(host.player("Bob").m_6060_());
        // Every 100 ticks one more treatment follows, in the order flames, ailment, wounds,
        // hunger.
        has(host.run("tick 100", "Mary interact Bob"), "[Mary] A spoonful of sugar cured an ailment of Bob.");
        has(host.run("tick 100", "Mary interact Bob"), "[Bob] Mary gave you a spoonful of sugar. Your wounds feel better.");
        assertEquals(20, health("Bob"));
        // Healing brings health to 20 but leaves food at 14 until the next use feeds him up to 20.
        assertEquals(14, host.player("Bob").m_36324_().m_38702_());
        has(host.run("tick 100", "Mary interact Bob"), "[Mary] A spoonful of sugar fed Bob.");
        assertEquals(20, host.player("Bob").m_36324_().m_38702_());
        // With nothing left to treat on Bob, Mary's own use gives a tonic; five uses have
        // succeeded, the refused one not counted, leaving 64 - 5 = 59.
        has(host.run("tick 100", "Mary use", "inv Mary"), "[Mary] A spoonful of sugar gave Mary a tonic.",
                "3: 1 x marypoppins:spoonful_of_sugar (59/64)");
    }

    @Test
    void theSpoonfulCuresOneAilmentAtATimeSparesTheDeadAndWearsOut() {
        host.run("effect Bob poison 600", "effect Bob slowness 600", "hold Mary 3", "Mary interact Bob");
        // Of poison and slowness, only poison is gone after one use, and regeneration for 120
        // ticks has been added.
        assertEquals("[minecraft:slowness x1, 600, minecraft:regeneration x1, 120]", host.player("Bob").m_21220_().toString());
        host.player("Bob").m_36324_().foodLevel = 15;
        has(host.run("tick 100", "Mary interact Bob"), "cured an ailment of Bob.");
        has(host.run("tick 100", "Mary interact Bob"), "gave Bob a tonic."); // food 15 is not hungry yet
        host.run("tick 100", "hurt Cat 20");
        // a dead patient costs neither cooldown nor durability
        has(host.run("Mary interact Cat", "Mary interact Bob", "inv Mary"), "gave Bob a tonic.",
                "3: 1 x marypoppins:spoonful_of_sugar (60/64)");
        // Uses so far are two cures and two tonics, leaving 60 of 64; after 63 is passed to
        // m_41721_, the next tonic takes the last point, per the assert message.
        host.player("Mary").m_21205_().m_41721_(63);
        has(host.run("tick 100", "Mary interact Bob", "inv Mary"), "gave Bob a tonic.");
        assertTrue(host.player("Mary").m_21205_().m_41619_(), "the last point of durability breaks it");
    }

    @Test
    void theFirmWordCalmsTroubleAroundMaryButNotHerParty() {
        party();
        host.run("tp Bob 3 64 3", "tp Cat -3 64 3");
        String zombie = spawn("zombie 4 64 0"), creeper = spawn("creeper 0 64 5"), arrow = spawn("arrow 2 66 2");
        String pig = spawn("pig 3 64 -3"), far = spawn("zombie 30 64 0");
        // Counting what is near: Cat is in the party and untouched, and the pig and the far zombie
        // stay unchanged, so the four are the near zombie, the creeper, the arrow and Bob.
        String out = host.run("hold Mary 4", "Mary use", "entities", "explode " + creeper, "Mary use");
        has(out, "[Mary] A firm word put a stop to 4 bits of mischief.", "[Bob] Mary has had a firm word with you.",
                zombie + " minecraft:zombie at 4.00 64.00 0.00 health 20.0 [minecraft:slowness x5, 80, minecraft:weakness x3, 120]",
                "the explosion of " + creeper + " minecraft:creeper", "[Mary] Not so fast. Give it a moment.");
        // The arrow must be gone from the entity list, and Cat must get no message at all.
        assertFalse(out.contains("[Cat]") || out.contains(" " + arrow + " minecraft:arrow"), out);
        assertEquals(2, host.player("Bob").m_21220_().size());
        assertTrue(host.player("Cat").m_21220_().isEmpty());
        has(out, pig + " minecraft:pig at 3.00 64.00 -3.00 health 10.0\n", far + " minecraft:zombie at 30.00 64.00 0.00 health 20.0\n");
        // After 121 more ticks, one past the zombie's 120-tick weakness, the creeper's explosion
        // goes through.
        has(host.run("tick 121", "explode " + creeper), creeper + " minecraft:creeper at 0.00 64.00 5.00 health 20.0 exploded, breaking");
    }

    @Test
    void theFirmWordSparesProtectedProjectilesAndKeepsTargetsAwayDuringTheReprieve() {
        party();
        // With Bob sent to 30 64 0 the firm word finds nothing; 160 ticks then pass before the
        // next use, which is accepted.
        has(host.run("tp Bob 30 64 0", "hold Mary 4", "Mary use", "tick 160"), "[Mary] All is quiet: 0 bits of mischief to correct.");
        String mine = spawn("arrow 2 64 2 Mary"), cats = spawn("arrow 3 64 2 Cat");
        spawn("arrow 4 64 2 Bob");
        spawn("arrow 5 64 2");
        Mob pig = mob(spawn("pig 3 64 -3")), edge = mob(spawn("zombie 10.5 64 0.5")), beyond = mob(spawn("zombie 7.8 64 7.8"));
        Creeper creeper = (Creeper) mob(spawn("creeper 0 64 5"));
        pig.m_6710_(host.player("Bob"));
        creeper.m_32283_(1);
        // The five are Bob's arrow, the unowned arrow, the pig targeting Bob, the zombie at 10.5
        // 64 0.5 and the swelling creeper; the arrows owned by Mary and Cat remain.
        String out = host.run("tick 10", "Mary use", "tick 5", "entities");
        has(out, "[Mary] A firm word put a stop to 5 bits of mischief.", " " + mine + " minecraft:arrow", " " + cats + " minecraft:arrow");
        assertTrue(beyond.m_21220_().isEmpty() && !edge.m_21220_().isEmpty());
        assertNull(pig.m_5448_());
        assertEquals(5, creeper.swell()); // its fuse had swelled to 10, then backed off
        // While the reprieve lasts, setting Cat through m_6710_ leaves m_5448_ null; after 120
        // more ticks the same call holds.
        edge.m_6710_(host.player("Cat"));
        assertNull(edge.m_5448_());
        host.run("tick 120");
        edge.m_6710_(host.player("Cat"));
        assertEquals(host.player("Cat"), edge.m_5448_());
    }

    @Test
    void everyToolkitItemRefusesAnyoneButMary() {
        String zombie = spawn("zombie 3 64 0");
        for (String item : new String[] {"carpet_bag", "measuring_tape", "spoonful_of_sugar", "firm_word"})
            host.run("give Bob marypoppins:" + item);
        host.run("hurt Cat 5");
        String out = host.run("hold Bob 0", "Bob use", "hold Bob 1", "Bob interact Cat", "hold Bob 2", "Bob interact Cat", "Bob use",
                "hold Bob 3", "Bob use", "inv Bob", "entities");
        has(out, "[Bob] This carpet bag is not yours to open.", "[Bob] Only Mary knows how to use that.",
                "2: 1 x marypoppins:spoonful_of_sugar (64/64)", zombie + " minecraft:zombie at 3.00 64.00 0.00 health 20.0\n");
        // Four refusals with that line split the output into five pieces: the tape on Cat, the
        // spoonful on Cat, the spoonful used alone and the firm word.
        assertEquals(5, out.split("Only Mary knows how to use that.").length, out);
        assertFalse(out.contains("[Cat]"), out);
        // Cat stays at 20 - 5 = 15, so Bob's spoonful did not heal her.
        assertEquals(15, health("Cat"));
        // m_36335_ must report no cooldown for the firm word, so Bob's refused use did not start
        // one.
        assertFalse(host.player("Bob").m_36335_().m_41519_(ModItems.FIRM_WORD.get()));
    }
}
