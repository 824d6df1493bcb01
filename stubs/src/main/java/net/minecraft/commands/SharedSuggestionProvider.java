// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    /** suggestResource: the ids whose full form or path starts with the typed text. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining();
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || id.m_135815_().startsWith(typed)) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
