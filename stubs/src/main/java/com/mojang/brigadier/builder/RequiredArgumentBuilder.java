// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    public final String name;
    public final ArgumentType<T> type;
    public SuggestionProvider<S> suggestions;

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) {
        this.suggestions = provider;
        return this;
    }

    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        context.arguments.put(name, type.parse(reader));
        // Never false here: a bad argument fails only through the type throwing.
        return true;
    }
}
