// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

/** Fired on each mod bus at load so mods register their capability types. */
public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getName()).markRegistered();
    }
}
