// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    /** CUSTOM: the stat type of the plain counters */
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>();
    /** JUMP */
    public static final ResourceLocation f_12926_ = new ResourceLocation("jump");
    /** MOB_KILLS */
    public static final ResourceLocation f_12936_ = new ResourceLocation("mob_kills");
    /** TIME_SINCE_REST */
    public static final ResourceLocation f_12992_ = new ResourceLocation("time_since_rest");
}
