/*
 * Makes every player entity carry a MaryData capability. On the mod bus, register declares
 * MaryData as a capability type so the MARY handle can resolve. On the Forge bus, attach gives
 * each Player a fresh MaryProvider under ID and hands the provider's invalidate method to the
 * event as a listener.
 */
package io.github.rennelix.marypoppins.common.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marypoppins", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MaryCapabilities {
	/**
	 * Resolved from the generic type MaryData, so it is only usable once register has run for that
	 * class.
	 */
	public static final Capability<MaryData> MARY = CapabilityManager.get(new CapabilityToken<>() {});
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("marypoppins", "mary_player");

	@SubscribeEvent
	public static void register(RegisterCapabilitiesEvent event) {
		event.register(MaryData.class);
	}

	@Mod.EventBusSubscriber(modid = "marypoppins", bus = Mod.EventBusSubscriber.Bus.FORGE)
	public static final class AttachHandler {
		@SubscribeEvent
		public static void attach(AttachCapabilitiesEvent<Entity> event) {
			// Non-player entities return here and receive no provider at all.
			if (!(event.getObject() instanceof Player)) return;
			MaryProvider provider = new MaryProvider();
			event.addCapability(ID, provider);
			event.addListener(provider::invalidate);
		}
	}

	private MaryCapabilities() {}
}
