// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

/** A kind of menu, able to build the client's copy from an id and the player's inventory. */
public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** The client's menu: through the Forge factory with the extra data when there is one, else the plain constructor. */
    @Override
    public T create(int windowId, Inventory inventory, FriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> factory ? factory.create(windowId, inventory, extraData)
                : constructor.m_39994_(windowId, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int id, Inventory inventory);
    }
}
