// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

/** Fired when a projectile hits something; the listeners choose what the impact does. */
public class ProjectileImpactEvent extends EntityEvent {
    public enum ImpactResult { DEFAULT, STOP_AT_CURRENT_NO_DAMAGE }

    private final HitResult ray;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
    }

    public Projectile getProjectile() {
        return (Projectile) getEntity();
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public ImpactResult getImpactResult() {
        return result;
    }

    public void setImpactResult(ImpactResult result) {
        this.result = result;
    }
}
