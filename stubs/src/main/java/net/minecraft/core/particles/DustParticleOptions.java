// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust. */
public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
