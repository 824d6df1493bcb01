// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    /** get: the value with this id, or null */
    T m_7745_(ResourceLocation id);

    /** getKey: the id of a value, or null */
    ResourceLocation m_7981_(T value);

    /** containsKey */
    boolean m_7804_(ResourceLocation id);

    /** getHolder */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** entrySet, in registration order */
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();

    /** getTagOrEmpty: the holders in the tag */
    Iterable<Holder<T>> m_206058_(TagKey<T> tag);
}
