// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A value with its registry key (when registered) and the tags it belongs to. */
public interface Holder<T> {
    /** value */
    T m_203334_();

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** is: member of the tag */
    boolean m_203656_(TagKey<T> tag);

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        /**
         * Unbound tags read as absent here; the game throws instead.
         */
        final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public T m_203334_() {
            return value;
        }

        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }

        public boolean m_203656_(TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
