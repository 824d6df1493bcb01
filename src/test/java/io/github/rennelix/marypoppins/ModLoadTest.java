/*
 * Starts one host and checks that what the mod registers at construction and setup is live: the
 * registry names of an item and the menu, six creative tab entries, the default config and its
 * file, the capability, the network channel and 26 painting variants. It then joins a player under
 * the default letter mode and opens a carpet bag menu on the client to see which screen class
 * appears.
 */
package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.rennelix.marypoppins.client.screen.CarpetBagScreen;
import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.menu.CarpetBagMenu;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.registry.ModCreativeTabs;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.registry.ModMenus;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the host loads the mod through the console's loader and what the start registers is live. */
class ModLoadTest {
    @Test
    void loadsTheModAndAnswersAPlayer(@TempDir Path gameDir) {
        Host host = new Host(gameDir);

        assertEquals(ResourceLocation.fromNamespaceAndPath("marypoppins", "enchanted_umbrella"),
                BuiltInRegistries.f_257033_.m_7981_(ModItems.ENCHANTED_UMBRELLA.get()));
        assertEquals(ResourceLocation.fromNamespaceAndPath("marypoppins", "carpet_bag"),
                BuiltInRegistries.f_256818_.m_7981_(ModMenus.CARPET_BAG.get()));
        assertTrue(ModCreativeTabs.MARY_POPPINS.get().m_261235_().size() == 6);
        assertEquals(MaryPoppinsConfig.AcquisitionMode.LETTER, MaryPoppinsConfig.ACQUISITION_MODE.get());
        assertTrue(Files.exists(gameDir.resolve("config/marypoppins-common.toml")));
        assertTrue(MaryCapabilities.MARY.isRegistered());
        assertTrue(NetworkRegistry.channels().stream().anyMatch(c -> c.name.toString().equals("marypoppins:main")));
        assertEquals(26, PaintingJourneyRegistry.registeredPaintingVariants().size());

        String printed = host.run("join Alice", "Alice /marypoppins role status");
        // The letter notice follows from the default LETTER mode asserted above, and role status
        // still reports no role until the letter is accepted.
        assertTrue(printed.contains("[Alice] A letter has arrived for you."), printed);
        assertTrue(printed.contains("[Alice] You are not Mary Poppins."), printed);

        var player = host.player("Alice");
        assertTrue(player.getCapability(MaryCapabilities.MARY).isPresent());
        // Window id 1 and the player's own inventory are enough to build the menu here; only the
        // screen type chosen for it is checked.
        MenuScreens.open(new CarpetBagMenu(1, player.m_150109_()), player.m_150109_(), Component.m_237113_("bag"));
        // Passes only if the client setup binding for the carpet bag menu type has run.
        assertInstanceOf(CarpetBagScreen.class, Minecraft.m_91087_().f_91080_);
        // Stopping ends the server Host started on this temporary folder.
        host.run("stop");
    }
}
