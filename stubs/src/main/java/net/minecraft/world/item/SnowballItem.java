// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;

/** Thrown along the look at 1.5 blocks a tick, carrying a copy of the stack; one is used up (not in creative). */
public class SnowballItem extends Item {
    public SnowballItem(Properties properties) {
        super(properties);
    }

    protected ThrowableItemProjectile projectile(Level level, Player player) {
        return new Snowball(level, player);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        ThrowableItemProjectile thrown = projectile(level, player);
        ItemStack carried = held.m_41777_();
        carried.m_41764_(1);
        thrown.setItem(carried);
        // Thrown straight with no random spread, and spawned on either side; the game throws from
        // the server only.
        thrown.m_20256_(player.m_20154_().m_82490_(1.5));
        level.m_7967_(thrown);
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        return InteractionResultHolder.m_19090_(held);
    }
}
