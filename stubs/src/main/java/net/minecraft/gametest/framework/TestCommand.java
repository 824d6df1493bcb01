// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/** The game's /test command (permission 2): runall starts every registered game test. */
public final class TestCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only runall here; the game's /test has more subcommands.
        dispatcher.register(Commands.m_82127_("test").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("runall").executes(c -> c.getSource().server.gameTests.runAll(c.getSource()))));
    }

    private TestCommand() {
    }
}
