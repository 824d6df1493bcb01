// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import net.minecraft.gametest.framework.TestCommand;
import net.minecraft.network.chat.Component;

/** The server's command tree. */
public class Commands {
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands. */
    public Commands() {
        // Only the test command is registered here; the game registers all its commands.
        TestCommand.register(dispatcher);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /** Runs a command line (a leading '/' is dropped); an error goes to the source as a failure. */
    public int perform(CommandSourceStack source, String line) {
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command '{}' failed", line, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
