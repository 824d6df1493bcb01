// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import java.util.function.Predicate;

/** A weapon shooting ammunition (the stand-in knows one kind: the arrow). */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** getAllSupportedProjectiles: ammunition found in the inventory */
    public Predicate<ItemStack> m_6442_() {
        // Only the plain arrow counts; the game also takes tipped and spectral arrows.
        return stack -> stack.m_150930_(Items.f_42412_);
    }

    /** getSupportedHeldProjectiles: ammunition held in a hand */
    public Predicate<ItemStack> m_6437_() {
        return m_6442_();
    }
}
