// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;

/** A Forge view of a game registry. */
public interface IForgeRegistry<V> {
    /** The game registry holding the entries. */
    MappedRegistry<V> registry();
}
