// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Draws nothing: it records, in order, the text that would be drawn, for the console to print. */
public class GuiGraphics {
    public final List<String> texts = new ArrayList<>();

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString());
    }

    /** drawString: gives the x after the text */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        texts.add(s);
        return x + font.m_92895_(s);
    }

    /** drawWordWrap */
    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        texts.addAll(font.m_92923_(text, width));
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** blit: a region of a texture */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    /** blit: a sprite */
    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void m_280618_() {
    }
}
