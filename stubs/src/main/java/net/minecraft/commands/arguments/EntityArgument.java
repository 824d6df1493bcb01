// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

/** Player selectors: a name, @s, @p (nearest to the source) or @a (all, not for single). Parses to the selector text. */
public class EntityArgument implements ArgumentType<String> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /** player */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true);
    }

    /** players */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readWord();
        if (single && text.equals("@a"))
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        // Only @s, @p, @a and plain names of 1 to 16 word characters pass in this stub, while the
        // game also accepts @r and selector arguments in brackets.
        if (!text.matches("@[spa]|\\w{1,16}")) throw new CommandSyntaxException("Invalid player selector: " + text);
        return text;
    }

    /** getPlayer */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return m_91477_(context, name).iterator().next();
    }

    /** getPlayers */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ServerPlayer self = source.player;
        PlayerList list = source.server.m_6846_();
        List<ServerPlayer> found = new ArrayList<>();
        switch (context.getArgument(name, String.class)) {
            case "@a" -> found.addAll(list.m_11314_());
            case "@s" -> { if (self != null) found.add(self); }
            case "@p" -> {
                // The console stands at 0 0 0 in the overworld.
                ServerLevel level = self == null ? source.server.m_129783_() : self.m_284548_();
                // In the game, the server console's source stands at the overworld spawn point
                // rather than at the origin.
                double x = self == null ? 0 : self.m_20185_(), y = self == null ? 0 : self.m_20186_(), z = self == null ? 0 : self.m_20189_();
                list.m_11314_().stream().filter(p -> p.m_284548_() == level)
                        .min(Comparator.comparingDouble(p -> sq(p.m_20185_() - x) + sq(p.m_20186_() - y) + sq(p.m_20189_() - z)))
                        .ifPresent(found::add);
            }
            default -> {
                ServerPlayer player = list.m_11255_(context.getArgument(name, String.class));
                if (player != null) found.add(player);
            }
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }

    private static double sq(double d) {
        return d * d;
    }
}
