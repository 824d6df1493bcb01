// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** An advancement read from data/<ns>/advancements: done when each requirement group has one of its criteria. */
public class Advancement {
    public final ResourceLocation id;
    public final List<String> criteria;
    public final List<List<String>> requirements;

    public Advancement(ResourceLocation id, List<String> criteria, List<List<String>> requirements) {
        this.id = id;
        this.criteria = criteria;
        this.requirements = requirements;
    }
}
