// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core.particles;

/** The particles the mod sends (ignored by the host). */
public class ParticleTypes {
    /**
     * Bare unregistered objects, unlike the game's.
     */
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(),
            f_123758_ = new SimpleParticleType(),
            f_123767_ = new SimpleParticleType(),
            f_123796_ = new SimpleParticleType(),
            f_123809_ = new SimpleParticleType(),
            f_123810_ = new SimpleParticleType(),
            f_123815_ = new SimpleParticleType();
}
