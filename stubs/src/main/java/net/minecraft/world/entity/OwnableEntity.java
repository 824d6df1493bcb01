// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID */
    UUID m_21805_();
}
