// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla effects the mod uses, registered under their vanilla ids. */
public class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL);
    /** REGENERATION */
    public static final MobEffect f_19605_ = register("regeneration", MobEffectCategory.BENEFICIAL);
    /** FIRE_RESISTANCE */
    public static final MobEffect f_19607_ = register("fire_resistance", MobEffectCategory.BENEFICIAL);
    /** WEAKNESS */
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL);
    /** ABSORPTION */
    public static final MobEffect f_19617_ = register("absorption", MobEffectCategory.BENEFICIAL);
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL);
    /** Drains food: exhaustion each tick (see Player.tick). */
    public static final MobEffect HUNGER = register("hunger", MobEffectCategory.HARMFUL);

    private static MobEffect register(String name, MobEffectCategory category) {
        return BuiltInRegistries.f_256974_.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), new MobEffect(category));
    }

    /** Forces the table into the registry (called by BuiltInRegistries). */
    public static void bootstrap() {
    }
}
