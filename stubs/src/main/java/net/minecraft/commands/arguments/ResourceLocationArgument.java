// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        String text = reader.readWord();
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) throw new CommandSyntaxException("Invalid resource location: " + text);
        return id;
    }
}
