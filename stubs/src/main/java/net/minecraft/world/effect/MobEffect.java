// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.effect;

public class MobEffect {
    private final MobEffectCategory category;

    public MobEffect(MobEffectCategory category) {
        this.category = category;
    }

    /** getCategory */
    public MobEffectCategory m_19483_() {
        return category;
    }
}
