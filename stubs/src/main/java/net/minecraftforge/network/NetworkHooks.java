// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.network;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    /** Closes the player's open menu and opens the provider's menu on the server; the local client shows its screen over the same menu. */
    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        player.m_6915_();
        AbstractContainerMenu menu = provider.m_7208_(player.nextContainerCounter(), player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (player == SimpleChannel.localClient.get()) MenuScreens.open(menu, player.m_150109_(), provider.m_5446_());
    }
}
