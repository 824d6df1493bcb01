// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** An id within a registry, named by the registry's own id. */
public final class ResourceKey<T> {
    private final ResourceLocation registry, location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // The game interns keys, so equal ones are the same object; not here.
        return new ResourceKey<>(registry.location, location);
    }

    /** createRegistryKey */
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("root"), location);
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }

    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    public int hashCode() {
        return registry.hashCode() * 31 + location.hashCode();
    }

    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
