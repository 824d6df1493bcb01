// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import org.jetbrains.annotations.Nullable;

/** Base of objects that carry attached capabilities (entities here). */
public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private Map<ResourceLocation, ICapabilityProvider> providers = Map.of();
    private List<Runnable> listeners = List.of();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    /** Fires AttachCapabilitiesEvent for this object and keeps what the listeners attached. */
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, baseClass.cast(this));
        MinecraftForge.EVENT_BUS.post(event);
        providers = new LinkedHashMap<>(event.getCapabilities());
        listeners = new ArrayList<>(event.getListeners());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider provider : providers.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
        valid = false;
        listeners.forEach(Runnable::run);
    }

    public void reviveCaps() {
        valid = true;
    }

    @SuppressWarnings("unchecked")
    protected final CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        providers.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable) tag.m_128365_(id.toString(), serializable.serializeNBT());
        });
        return tag;
    }

    @SuppressWarnings("unchecked")
    protected final void deserializeCaps(CompoundTag tag) {
        providers.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable && tag.m_128441_(id.toString())) {
                ((INBTSerializable<Tag>) serializable).deserializeNBT(tag.m_128423_(id.toString()));
            }
        });
    }
}
