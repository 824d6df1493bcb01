// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A kind of menu, able to build the client's copy from an id and the player's inventory. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** create */
    public T m_39985_(int id, Inventory inventory) {
        return constructor.m_39994_(id, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int id, Inventory inventory);
    }
}
