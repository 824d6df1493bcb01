// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;

/** The keys of the registries. */
public class Registries {
    /** PAINTING_VARIANT */
    public static final ResourceKey<Registry<PaintingVariant>> f_256836_ = key("painting_variant");
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    /** CREATIVE_MODE_TAB */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

    static <T> ResourceKey<Registry<T>> key(String id) {
        return ResourceKey.m_135788_(new ResourceLocation(id));
    }
}
