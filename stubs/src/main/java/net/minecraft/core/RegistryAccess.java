// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The registries a level sees: here the built-in ones. */
public class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    /** registryOrThrow */
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings("unchecked")
        ResourceKey<? extends Registry<T>> k = (ResourceKey<? extends Registry<T>>) key;
        // Only built-in registries, unlike the game's.
        return BuiltInRegistries.byKey(k);
    }
}
