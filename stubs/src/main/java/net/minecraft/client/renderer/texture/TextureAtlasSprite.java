// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A picture on a texture atlas; the stand-in keeps only its name. */
public class TextureAtlasSprite {
    public final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }
}
