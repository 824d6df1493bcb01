// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.PaintingVariant;

public class PaintingVariantTags {
    /** PLACEABLE: the variants a placed painting may pick */
    public static final TagKey<PaintingVariant> f_215870_ = new TagKey<>(Registries.f_256836_, new ResourceLocation("placeable"));
}
