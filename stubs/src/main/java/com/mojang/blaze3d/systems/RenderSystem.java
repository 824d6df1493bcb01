// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package com.mojang.blaze3d.systems;

/** Draws nothing. */
public class RenderSystem {
    /**
     * Empty here; the real call sets the colour that later draws are tinted with.
     */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
