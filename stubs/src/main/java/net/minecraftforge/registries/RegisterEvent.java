// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Posted once by the loader on each mod bus: DeferredRegisters then add their entries to the game registries. */
public class RegisterEvent extends Event {
}
