// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A registry entry that exists once its DeferredRegister has run. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        // Forge throws NullPointerException here instead.
        if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
        return value;
    }
}
