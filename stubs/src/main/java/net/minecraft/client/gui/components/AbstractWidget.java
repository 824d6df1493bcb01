// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A rectangle of a screen with a label, which can be switched off (active) or hidden (visible). */
public abstract class AbstractWidget implements GuiEventListener {
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private final int x, y, width, height;
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** render: the label, centred */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Records only the centred label text; no button background is drawn, unlike the game.
        if (f_93624_) graphics.m_280653_(Minecraft.m_91087_().f_91062_, message, x + width / 2, y + (height - 8) / 2,
                f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // No click sound is played here, unlike the game.
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return button == 0;
    }
}
