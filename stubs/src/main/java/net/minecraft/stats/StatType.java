// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.stats;

public class StatType<T> {
    /** get: the stat of this type for a value */
    public Stat<T> m_12902_(T value) {
        // This makes a new record on each call, while Minecraft caches one Stat per value.
        return new Stat<>(this, value);
    }
}
