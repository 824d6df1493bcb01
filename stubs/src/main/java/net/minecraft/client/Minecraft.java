// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.PaintingTextureManager;
import net.minecraft.server.level.ServerPlayer;

/** The local client: its player (the console's first player), its font and the open screen. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** screen: the open screen, or null */
    public Screen f_91080_;
    /** player: the local player (the stand-in shares the server's object), set by the console */
    public ServerPlayer f_91074_;
    /** font */
    public final Font f_91062_ = new Font();
    /** GUI-scaled window size: 854x480 at scale 2 */
    public int width = 427, height = 240;
    private final PaintingTextureManager paintingTextures = new PaintingTextureManager();

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /**
     * setScreen: the old screen is removed, the new one (if any) initialised at the window size;
     * opening one releases the held keys, so the local player (hold-to-crouch) stops sneaking
     */
    public void m_91152_(Screen screen) {
        // Null just closes here; Minecraft may substitute a title or death screen.
        if (f_91080_ != null) f_91080_.m_7861_();
        if (screen != null && f_91074_ != null) f_91074_.m_20260_(false);
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, width, height);
    }

    /** getPaintingTextures */
    public PaintingTextureManager m_91305_() {
        return paintingTextures;
    }
}
