// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core.particles;

/**
 * Empty here; the game's interface declares its type and network encoding.
 */
public interface ParticleOptions {
}
