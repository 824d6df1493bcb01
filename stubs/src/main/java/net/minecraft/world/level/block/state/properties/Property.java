// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

/** A named block-state property with its possible values. */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    @SafeVarargs
    public Property(String name, T... values) {
        this.name = name;
        this.values = List.of(values);
    }

    /** getName */
    public String m_61708_() {
        return name;
    }

    /** A value as written in a state, e.g. "north" or "true". */
    public static String nameOf(Comparable<?> value) {
        return value.toString().toLowerCase(Locale.ROOT);
    }

    /** The value written so, or null. */
    public T byName(String text) {
        for (T v : values) if (nameOf(v).equals(text)) return v;
        return null;
    }

    public String toString() {
        return name;
    }
}
