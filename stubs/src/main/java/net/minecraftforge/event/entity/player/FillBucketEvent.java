// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** Fired when a player uses a bucket on the world; cancelling stops it. */
public class FillBucketEvent extends PlayerEvent {
    public FillBucketEvent(Player player) {
        super(player);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
