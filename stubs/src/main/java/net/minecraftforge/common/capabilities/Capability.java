// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.common.capabilities;


import net.minecraftforge.common.util.LazyOptional;

/** A named capability; registered once its type is passed to RegisterCapabilitiesEvent. */
public final class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isRegistered() {
        return registered;
    }

    void markRegistered() {
        registered = true;
    }

    /** Casts a provider's value to the type asked for, empty when the capabilities differ. */
    public <R> LazyOptional<R> orEmpty(Capability<R> asked, LazyOptional<T> instance) {
        return asked == this ? instance.cast() : LazyOptional.empty();
    }

}
