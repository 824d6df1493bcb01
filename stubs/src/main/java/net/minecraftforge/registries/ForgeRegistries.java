// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = () -> BuiltInRegistries.f_257033_;
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = () -> BuiltInRegistries.f_256818_;

    private ForgeRegistries() {
    }
}
