/*
 * Wires the mod into the loader in two phases. The constructor hands the item, menu and
 * creative-tab deferred registers to the mod event bus and registers the common config spec, so
 * those entries exist before any setup event fires. The two setup handlers below push their work
 * through enqueueWork, so it runs on the main thread rather than during parallel mod dispatch: the
 * network channel and the journey registry at common setup, and the carpet bag screen binding on
 * the client.
 */
package io.github.rennelix.marypoppins;

import io.github.rennelix.marypoppins.client.screen.CarpetBagScreen;
import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.registry.ModCreativeTabs;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.registry.ModMenus;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: registers the items, menu, creative tab and config, then the network
 * channel and the journeys at common setup, and the carpet bag screen at client setup.
 */
@Mod("marypoppins")
public final class MaryPoppins {
    public MaryPoppins() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MaryPoppinsConfig.SPEC);
        // Without this, neither setup handler is ever called, since they are instance methods
        // found through @SubscribeEvent.
        modBus.register(this);
    }

    @SubscribeEvent
    public void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            ModNetwork.register();
            PaintingJourneyRegistry.bootstrap();
        });
    }

    @SubscribeEvent
    public void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.CARPET_BAG.get(), CarpetBagScreen::new));
    }
}
