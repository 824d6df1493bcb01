// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

/** A player's statistics. */
public class ServerStatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    /** getValue (0 when never counted) */
    public int m_13015_(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    /**
     * Minecraft's setValue also takes the player.
     */
    public void setValue(Stat<?> stat, int value) {
        values.put(stat, value);
    }
}
