// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

/** Hands out one Capability per type name. */
public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPABILITIES = new HashMap<>();

    private CapabilityManager() {
    }

    public static <T> Capability<T> get(CapabilityToken<T> token) {
        return get(token.getType());
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> get(String typeName) {
        return (Capability<T>) CAPABILITIES.computeIfAbsent(typeName, Capability::new);
    }
}
