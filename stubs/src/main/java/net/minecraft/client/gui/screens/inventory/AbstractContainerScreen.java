// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import org.lwjgl.glfw.GLFW;

/** A screen over a menu: an image of imageWidth x imageHeight, centred, with the menu's slots on it. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** menu */
    protected final T f_97732_;
    /** playerInventoryTitle */
    protected final Component f_169604_ = Component.m_237115_("container.inventory");
    /** imageWidth, imageHeight */
    protected int f_97726_ = 176, f_97727_ = 166;
    /** titleLabelX, titleLabelY, inventoryLabelX, inventoryLabelY */
    protected int f_97728_ = 8, f_97729_ = 6, f_97730_ = 8, f_97731_ = f_97727_ - 94;
    /** leftPos, topPos */
    protected int f_97735_, f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        f_97732_ = menu;
    }

    /** getMenu */
    public T m_6262_() {
        return f_97732_;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** renderBg */
    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** render: the background, the widgets, then the two labels */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280614_(f_96547_, f_96539_, f_97735_ + f_97728_, f_97736_ + f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97735_ + f_97730_, f_97736_ + f_97731_, 0x404040, false);
    }

    /** renderTooltip: the name of the item under the mouse, when the cursor holds nothing */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        // Minecraft shows the full tooltip; only the hover name here.
        if (slot != null && slot.m_6657_() && f_97732_.m_142621_().m_41619_())
            graphics.m_280614_(f_96547_, slot.m_7993_().m_41786_(), mouseX, mouseY, 0xFFFFFF, true);
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            double x = mouseX - f_97735_ - slot.f_40220_, y = mouseY - f_97736_ - slot.f_40221_;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) return slot;
        }
        return null;
    }

    /** Widgets take the click first; else a left click on a slot is sent to the server's menu of this window id (a shift-click while shift is held). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = slotAt(mouseX, mouseY);
        // Right, middle, drag and outside clicks, which Minecraft handles, are ignored here.
        if (slot == null || button != 0) return false;
        Minecraft.m_91087_().f_91074_.containerClick(f_97732_.f_38840_, slot.f_40219_, m_96638_());
        return true;
    }

    /** The inventory key (E) closes the screen too. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
        // Minecraft uses the rebindable inventory key, not a fixed E.
        if (keyCode != GLFW.GLFW_KEY_E) return false;
        m_7379_();
        return true;
    }

    /** Host helper: a left click and release on the centre of menu slot index, with or without shift. */
    public void clickSlot(int index, boolean shift) {
        Slot slot = f_97732_.f_38839_.get(index);
        double x = f_97735_ + slot.f_40220_ + 8, y = f_97736_ + slot.f_40221_ + 8;
        shiftDown = shift;
        try {
            m_6375_(x, y, 0);
            m_6348_(x, y, 0);
        } finally {
            shiftDown = false;
        }
    }

    /** onClose: the server closes its menu of this window id, then the screen goes */
    @Override
    public void m_7379_() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Minecraft closes the container without this window-id check.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.f_36096_.f_38840_ == f_97732_.f_38840_) minecraft.f_91074_.m_6915_();
        super.m_7379_();
    }
}
