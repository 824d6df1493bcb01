// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game-wide (FORGE) event bus. */
public final class MinecraftForge {
    public static final IEventBus EVENT_BUS = BusBuilder.build();

    private MinecraftForge() {
    }
}
