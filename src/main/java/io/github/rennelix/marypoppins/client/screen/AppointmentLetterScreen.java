/*
 * Shows a letter whose title and wrapped body text sit around the middle of the window, with three
 * buttons below them. Each button sends one OnboardingChoicePacket to the server and then calls
 * m_7379_. The button positions are computed in m_7856_ from the current f_96543_ and f_96544_
 * values, so they follow the window size.
 */
package io.github.rennelix.marypoppins.client.screen;

import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OnboardingChoicePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The appointment letter screen. Three choices: accept, not yet, or decline; each choice is
 * reported to the server and closes the screen.
 */
public final class AppointmentLetterScreen extends Screen {

    public AppointmentLetterScreen() {
        super(Component.m_237115_("screen.marypoppins.appointment.title"));
    }

    @Override
    protected void m_7856_() {
        // cx is half of f_96543_, and the buttons start 22 below half of f_96544_; on a 320 by 240
        // area, cx is 160 and y is 142.
        int cx = f_96543_ / 2;
        int y = f_96544_ / 2 + 22;

        // Accept is 180 wide starting at cx-90, so it is centered; with cx at 160 it spans 70 to
        // 250.
        m_142416_(Button.m_253074_(
                Component.m_237115_("screen.marypoppins.appointment.accept"),
                button -> choose(OnboardingChoicePacket.Choice.ACCEPT)
        ).m_252987_(cx - 90, y, 180, 20).m_253136_());

        // The second row sits 24 lower. Its two 88-wide buttons span cx-90 to cx-2 and cx+2 to
        // cx+90, leaving a 4-wide gap and matching the accept button's span.
        m_142416_(Button.m_253074_(
                Component.m_237115_("screen.marypoppins.appointment.not_yet"),
                button -> choose(OnboardingChoicePacket.Choice.NOT_YET)
        ).m_252987_(cx - 90, y + 24, 88, 20).m_253136_());

        m_142416_(Button.m_253074_(
                Component.m_237115_("screen.marypoppins.appointment.decline"),
                button -> choose(OnboardingChoicePacket.Choice.DECLINE)
        ).m_252987_(cx + 2, y + 24, 88, 20).m_253136_());
    }

    /**
     * The packet is sent before m_7379_, so every button reports its choice first; the screen does
     * not wait for a reply.
     */
    private void choose(OnboardingChoicePacket.Choice choice) {
        ModNetwork.sendToServer(new OnboardingChoicePacket(choice));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // The title is centered 62 above the middle. The body starts 110 left of center and wraps
        // at 220 wide, a band slightly wider than the buttons.
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 62, 0xFFD79C);
        graphics.m_280554_(f_96547_, Component.m_237115_("screen.marypoppins.appointment.body"),
                f_96543_ / 2 - 110, f_96544_ / 2 - 42, 220, 0xE8E1CF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
