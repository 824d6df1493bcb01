// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Unlike the game's class, this is not a list of IntTag elements; it only wraps the array.
 */
public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    /** getAsIntArray */
    public int[] m_128648_() {
        return values;
    }

    public byte m_7060_() {
        return 11;
    }

    public IntArrayTag m_6426_() {
        return new IntArrayTag(values.clone());
    }

    public String toString() {
        return Arrays.stream(values).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
    }

    public boolean equals(Object o) {
        return o instanceof IntArrayTag a && Arrays.equals(a.values, values);
    }

    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
