// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag of a registry; its members are bound on the registry (MappedRegistry.bindTag). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
}
