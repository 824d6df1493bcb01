// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityEvent;

/** Fired when a player throws an item out. */
public class ItemTossEvent extends EntityEvent {
    /**
     * Cancelable in Forge; not marked so here.
     */
    private final Player player;

    public ItemTossEvent(ItemEntity item, Player player) {
        super(item);
        this.player = player;
    }

    @Override
    public ItemEntity getEntity() {
        return (ItemEntity) super.getEntity();
    }

    public Player getPlayer() {
        return player;
    }
}
