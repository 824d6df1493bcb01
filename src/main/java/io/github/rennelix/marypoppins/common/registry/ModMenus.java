/*
 * Registers the carpet-bag menu type with Forge's menu factory, which supplies an extra data
 * buffer. The factory ignores that buffer and builds CarpetBagMenu from the window id and player
 * inventory alone, so opening it needs no extra data.
 */
package io.github.rennelix.marypoppins.common.registry;

import io.github.rennelix.marypoppins.common.menu.CarpetBagMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "marypoppins");
    public static final RegistryObject<MenuType<CarpetBagMenu>> CARPET_BAG = MENUS.register("carpet_bag", () -> IForgeMenuType.create((windowId, inventory, data) -> new CarpetBagMenu(windowId, inventory)));

    private ModMenus() {
    }
}
