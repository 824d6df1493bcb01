// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Stores the builder as given and returns nothing, unlike Brigadier, whose register builds the
     * node, merges it into the root and returns it.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Walks the tree word by word (nodes the source may not use are skipped) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        do {
            if (node != null) reader.skip(); // the space after the previous node
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = null;
            // Takes the first child that parses up to a space or the end, unlike Brigadier, which
            // parses every relevant child and keeps the best result.
            for (ArgumentBuilder<S, ?> child : sorted(children)) {
                if (!child.requirement.test(source)) continue;
                int start = reader.getCursor();
                try {
                    if (child.parse(reader, context) && (!reader.canRead() || reader.peek() == ' ')) {
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
                reader.setCursor(start);
            }
            if (next == null) throw failure != null ? failure : unknown(reader);
            node = next;
            children = node.children;
        } while (reader.canRead());
        if (node.command == null) throw unknown(reader);
        return node.command.run(context);
    }

    /** Literals are tried before arguments. */
    private List<ArgumentBuilder<S, ?>> sorted(List<ArgumentBuilder<S, ?>> children) {
        List<ArgumentBuilder<S, ?>> list = new ArrayList<>(children);
        list.sort(Comparator.comparing(child -> !(child instanceof LiteralArgumentBuilder)));
        return list;
    }

    private static CommandSyntaxException unknown(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command: "
                + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
