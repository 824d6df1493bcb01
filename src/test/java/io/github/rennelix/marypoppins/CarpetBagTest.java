/*
 * Drives the carpet bag through Host's console verbs: a granted player holds hotbar 2 and uses it
 * to open the bag, then clicks menu slots by the class comment's numbering, and each test asserts
 * on the printed slot, cursor and inventory lines. Covered are shift-moves both ways, contents
 * kept over a restart, a bag refused as bag content, a full bag, and who may keep one open.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;

import java.nio.file.Path;

import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: the carpet bag. Menu slots: 0-53 the bag, 54-80 the inventory, 81-89 the hotbar. */
class CarpetBagTest {
    @TempDir
    Path dir;

    @Test
    void stonesAndATapeGoInAndOutAndStayAfterARestart() {
        Host host = new Host(dir);
        // The role grant supplies the equipment: the bag sits in inventory slot 2, the measuring
        // tape at hotbar 3 (menu 84), and the given stone lands at hotbar 6 (menu 87).
        host.run("join Alice", "/marypoppins role grant Alice", "give Alice stone 20", "hold Alice 2");
        String out = host.run("Alice use", "screen");
        assertTrue(out.contains("screen: Carpet Bag"), out);
        // Shift on 87 sends the 20 stone into bag slot 0; clicking 84 then 5 carries the tape into
        // bag slot 5 on the cursor; shift on bag slot 0 sends the stone back out.
        out = host.run("slot 87 shift", "slot 84", "slot 5", "slot 0 shift");
        assertTrue(out.contains("slot 84: nothing; cursor: 1 x marypoppins:measuring_tape"), out);
        assertTrue(out.contains("slot 5: 1 x marypoppins:measuring_tape; cursor: nothing"), out);
        assertTrue(out.contains("slot 0: nothing"), out);
        // The stone went out to hotbar 8 (menu 89), so shifting 89 returns it to the bag before
        // closing, and the inventory must then hold neither item.
        out = host.run("slot 89 shift", "key e", "inv Alice");
        assertFalse(out.contains("measuring_tape") || out.contains("stone"), out);
        host.restart();
        host.run("join Alice", "hold Alice 2", "Alice use");
        // Both items are still in their bag slots after the stop and start, so the bag contents
        // were saved with the player.
        out = host.run("slot 0", "slot 5 shift");
        assertTrue(out.contains("slot 0: nothing; cursor: 20 x minecraft:stone"), out);
        assertTrue(out.contains("slot 5: nothing"), out);
        out = host.run("close", "inv Alice");
        assertTrue(out.contains("measuring_tape") && out.contains("20 x minecraft:stone"), out);
    }

    @Test
    void aBagNeverGoesIntoTheBag() {
        Host host = new Host(dir);
        host.run("join Alice", "/marypoppins role grant Alice", "give Alice marypoppins:carpet_bag", "hold Alice 2", "Alice use");
        // The second bag lands at hotbar 6; shift-clicking leaves it there, and a plain click on
        // bag slot 0 keeps it on the cursor.
        String out = host.run("slot 87 shift", "slot 87", "slot 0");
        assertTrue(out.contains("slot 87: 1 x marypoppins:carpet_bag; cursor: nothing"), out);
        assertTrue(out.contains("slot 0: nothing; cursor: 1 x marypoppins:carpet_bag"), out);
    }

    @Test
    void quickMoveMergesGoesOutToTheHotbarEndAndStopsWhenTheBagIsFull() {
        Host host = new Host(dir);
        host.run("join Alice", "/marypoppins role grant Alice", "give Alice stone 10", "hold Alice 2", "Alice use");
        // 10 stone go in, 5 more arrive at hotbar 6 and merge into bag slot 0 as 15; picking up
        // and putting back changes nothing, then shift sends all 15 to hotbar 8.
        String out = host.run("slot 87 shift", "give Alice stone 5", "slot 87 shift", "slot 0", "slot 0", "slot 0 shift", "inv Alice");
        assertTrue(out.contains("slot 0: nothing; cursor: 15 x minecraft:stone"), out);
        assertTrue(out.contains("  8: 15 x minecraft:stone"), out);
        MaryData data = host.player("Alice").getCapability(MaryCapabilities.MARY).resolve().orElseThrow();
        for (int i = 0; i < 54; i++) data.bag().setStackInSlot(i, new ItemStack(Items.f_42398_, 64));
        // With all 54 bag slots holding full stacks, shifting hotbar 8 finds no room and the 15
        // stone stay.
        assertTrue(host.run("slot 89 shift").contains("slot 89: 15 x minecraft:stone"));
    }

    @Test
    void anotherPlayersBagOrALostRoleDoesNotKeepItOpen() {
        Host host = new Host(dir);
        host.run("join Alice", "join Bob", "join Carol", "/marypoppins role grant Alice", "/marypoppins role grant Bob", "hold Alice 2", "Alice use", "close");
        ItemStack aliceBag = host.player("Alice").m_150109_().m_8020_(2);
        host.player("Bob").m_150109_().m_6836_(2, aliceBag.m_41777_());
        host.player("Carol").m_150109_().m_6836_(0, aliceBag.m_41777_());
        String out = host.run("hold Bob 2", "Bob use", "Carol use");
        assertTrue(out.contains("Bob used 1 x marypoppins:carpet_bag: FAIL"), out);
        assertTrue(out.contains("[Bob] This carpet bag is not yours to open."), out);
        assertTrue(out.contains("Carol used 1 x marypoppins:carpet_bag: FAIL"), out);
        assertTrue(host.player("Bob").f_36096_ instanceof InventoryMenu);
        // stillValid is checked each tick: losing the role closes the open bag and the cursor stack comes back
        host.run("Alice use", "slot 81", "/marypoppins role revoke Alice");
        assertTrue(host.run("screen").contains("screen: Carpet Bag"));
        assertEquals("no screen\n", host.run("tick", "screen").replace("\r", ""));
        assertTrue(host.run("inv Alice").contains("0: 1 x marypoppins:appointment_letter"));
    }
}
