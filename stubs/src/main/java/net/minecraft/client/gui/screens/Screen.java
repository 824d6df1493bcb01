// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A full-window screen of widgets; input goes to the widget under the mouse or the focused one. */
public abstract class Screen implements GuiEventListener {
    /** Host input state: shift is held during the current click or key. */
    public static boolean shiftDown;
    /** title */
    protected final Component f_96539_;
    /** font */
    protected Font f_96547_;
    /** width, height (scaled window size) */
    public int f_96543_, f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        f_96539_ = title;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        // Minecraft reads the window's shift keys; this only returns the flag.
        return shiftDown;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }

    /** init: the screen is shown (or resized) at this size */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        children.clear();
        focused = null;
        m_7856_();
    }

    /** init: adds the widgets */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** removeWidget */
    protected void m_169411_(GuiEventListener widget) {
        children.remove(widget);
        if (focused == widget) focused = null;
    }

    /** children: the widgets, in the order added */
    public List<AbstractWidget> m_6702_() {
        return children;
    }

    /** getFocused */
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused */
    public void m_7522_(GuiEventListener listener) {
        focused = listener;
    }

    /** setDragging */
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    /** The first widget that takes the click gets the focus (and a left click starts a drag). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.m_6375_(mouseX, mouseY, button)) {
                m_7522_(widget);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        m_7897_(false);
        // Every widget under the mouse is tried; Minecraft asks only the first.
        return List.copyOf(children).stream()
                .anyMatch(w -> w.m_5953_(mouseX, mouseY) && w.m_6348_(mouseX, mouseY, button));
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging && button == 0 && focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Likewise: all widgets under the mouse, not only the first.
        return List.copyOf(children).stream()
                .anyMatch(w -> w.m_5953_(mouseX, mouseY) && w.m_6050_(mouseX, mouseY, amount));
    }

    /** Escape closes the screen (when it allows it); other keys go to the focused widget. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        // No Tab or arrow-key focus moves, unlike Minecraft's Screen.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** onClose */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }

    /** removed: the screen was closed or replaced */
    public void m_7861_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** render: the widgets */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground: darkens what is behind; no text */
    public void m_280273_(GuiGraphics graphics) {
    }
}
