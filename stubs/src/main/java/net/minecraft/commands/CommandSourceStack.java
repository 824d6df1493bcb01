// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the console when player is null. */
public class CommandSourceStack {
    public final MinecraftServer server;
    public final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** hasPermission: the console has level 4, a player the level the server gives them. */
    public boolean m_6761_(int level) {
        return (player == null ? 4 : server.permissionLevel(player)) >= level;
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft then also notifies other operators.
        send(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player == null) server.consoleOutput.add(message);
        else player.received.add(message);
    }
}
