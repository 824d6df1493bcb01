// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Collects a mod's entries and adds them, in order, to a game registry when RegisterEvent is posted. */
public class DeferredRegister<T> {
    private final Supplier<MappedRegistry<T>> registry;
    private final String modid;
    private final Set<String> names = new HashSet<>();
    private final List<Consumer<MappedRegistry<T>>> entries = new ArrayList<>();
    private boolean onBus;
    private boolean registered;

    private DeferredRegister(Supplier<MappedRegistry<T>> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry::registry, modid);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        return new DeferredRegister<>(() -> BuiltInRegistries.byKey(key), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        if (!names.add(name)) throw new IllegalArgumentException("Duplicate registration " + name);
        RegistryObject<I> object = new RegistryObject<>(ResourceLocation.fromNamespaceAndPath(modid, name));
        entries.add(target -> object.value = target.register(ResourceLocation.fromNamespaceAndPath(modid, name), supplier.get()));
        return object;
    }

    public void register(IEventBus bus) {
        if (onBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        onBus = true;
        bus.addListener(EventPriority.NORMAL, RegisterEvent.class, event -> {
            // Forge posts RegisterEvent once per registry, and each DeferredRegister acts only on
            // the event for its own registry key. This stub's event has no key, so the register
            // fills its registry on the first RegisterEvent and ignores the rest.
            if (registered) return;
            registered = true;
            MappedRegistry<T> target = registry.get();
            entries.forEach(entry -> entry.accept(target));
        });
    }
}
