// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

/** Thrown like a snowball; where it lands, its thrower comes. */
public class EnderpearlItem extends SnowballItem {
    public EnderpearlItem(Properties properties) {
        super(properties);
    }

    /**
     * No 20-tick cooldown follows a throw, unlike the game's ender pearl.
     */
    @Override
    protected ThrowableItemProjectile projectile(Level level, Player player) {
        return new ThrownEnderpearl(level, player);
    }
}
