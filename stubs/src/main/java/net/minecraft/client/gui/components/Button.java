// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** A widget that runs its action when clicked, or on Enter/Space while focused. */
public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** onPress */
    public void m_5691_() {
        onPress.m_93750_(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Takes the same keys as the game, but plays no click sound before pressing.
        if (!f_93623_ || !f_93624_ || keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE
                && keyCode != GLFW.GLFW_KEY_KP_ENTER) return false;
        m_5691_();
        return true;
    }

    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
