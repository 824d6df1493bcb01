// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's boat, this class defines no paddling, riding or floating; it only sets a fall
 * rate of 0.04.
 */
public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level);
        m_6034_(x, y, z);
    }

    @Override
    protected double gravity() { return 0.04; }
}
