// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.network;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    /**
     * Closes the player's open menu and opens the provider's menu on the server under the next window id. The open
     * message (type, id, title, extra data) reaches the local client, which builds its own menu of that type through
     * the type's factory and shows the screen bound to the type; then the server sends the contents.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        player.m_6915_();
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        player.initMenu(menu);
        // In this stub, any other player gets no open message; Forge sends one to the player.
        if (player != SimpleChannel.localClient.get()) return;
        MenuScreens.open(menu.m_6772_().create(id, player.m_150109_(), new FriendlyByteBuf()), player.m_150109_(), provider.m_5446_());
        menu.m_38946_();
    }
}
