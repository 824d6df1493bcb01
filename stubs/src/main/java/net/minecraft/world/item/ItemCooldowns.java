// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns, counted in the owner's ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int ticks;

    /** isOnCooldown */
    public boolean m_41519_(Item item) {
        return ends.getOrDefault(item, 0) > ticks;
    }

    /** addCooldown */
    public void m_41524_(Item item, int duration) {
        ends.put(item, ticks + duration);
    }

    /** One tick passes; ended cooldowns are dropped. */
    public void tick() {
        ticks++;
        ends.values().removeIf(end -> end <= ticks);
    }
}
