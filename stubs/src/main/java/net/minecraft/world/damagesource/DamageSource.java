// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** What hurt an entity: a damage type id ("fall", "player", "generic", ...) and the entity behind it. */
public class DamageSource {
    private final String type;
    private final Entity attacker;

    public DamageSource(String type, @Nullable Entity attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public String type() {
        return type;
    }

    public @Nullable Entity getEntity() {
        return attacker;
    }
}
