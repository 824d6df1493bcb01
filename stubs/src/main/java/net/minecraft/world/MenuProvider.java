// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Names a menu and builds it. */
public interface MenuProvider extends MenuConstructor {
    /** getDisplayName */
    Component m_5446_();
}
