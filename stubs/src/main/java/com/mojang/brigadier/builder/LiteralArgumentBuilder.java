// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        // Consumes the next word even on a mismatch.
        return reader.readWord().equals(literal);
    }
}
