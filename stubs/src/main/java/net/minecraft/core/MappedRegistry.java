// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Values by id in registration order, with tags bound by the host. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * This stub never freezes, so values can be registered at any time, while the game's registry
     * throws once it is frozen.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        // Registering one value under a second id is accepted here, and the later id replaces the
        // first in this map, while the game's registry throws on a duplicate value.
        ids.put(value, id);
        return value;
    }

    /** Makes the tag hold exactly the registered values with these ids (unknown ids are skipped). */
    public void bindTag(TagKey<T> tag, Collection<ResourceLocation> members) {
        List<Holder<T>> old = tags.remove(tag);
        if (old != null) old.forEach(h -> ((Holder.Reference<T>) h).tags.remove(tag));
        List<Holder<T>> list = new ArrayList<>();
        for (ResourceLocation id : members) {
            Holder.Reference<T> h = byId.get(id);
            if (h != null) {
                h.tags.add(tag);
                list.add(h);
            }
        }
        tags.put(tag, list);
    }

    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.m_203334_();
    }

    public ResourceLocation m_7981_(T value) {
        return ids.get(value);
    }

    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        return Optional.ofNullable(byId.get(k.m_135782_()));
    }

    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        byId.values().forEach(h -> set.add(Map.entry(h.m_203543_().orElseThrow(), h.m_203334_())));
        return set;
    }

    public Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::m_203334_).iterator();
    }
}
