// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.decoration.PaintingVariant;

/** The painting sprites, one per variant, named by the variant's id. */
public class PaintingTextureManager {
    /** get */
    public TextureAtlasSprite m_235033_(PaintingVariant variant) {
        return new TextureAtlasSprite(BuiltInRegistries.f_257051_.m_7981_(variant));
    }
}
