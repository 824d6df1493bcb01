/*
 * Holds one constant key for a Level, built from the id marypoppins:painted_world.
 */
package io.github.rennelix.marypoppins.common.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class PaintedWorld {
    public static final ResourceKey<Level> LEVEL_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            ResourceLocation.fromNamespaceAndPath("marypoppins", "painted_world")
    );

    /**
     * The private constructor keeps the key holder from being instantiated.
     */
    private PaintedWorld() {
    }
}
