// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.effect;

/** An active effect: which one, ticks left and amplifier (level - 1). */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** getEffect */
    public MobEffect m_19544_() { return effect; }
    /** getDuration */
    public int m_19557_() { return duration; }
    /** getAmplifier */
    public int m_19564_() { return amplifier; }

    /** Counts one tick down; false once run out. */
    public boolean tick() {
        // Only counts down; Minecraft's also applies the effect.
        return --duration > 0;
    }

    @Override
    public String toString() {
        return net.minecraft.core.registries.BuiltInRegistries.f_256974_.m_7981_(effect) + " x" + (amplifier + 1) + ", " + duration;
    }
}
