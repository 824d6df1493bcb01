// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Fired when a player releases a drawn bow; cancelling fires no arrow. */
public class ArrowLooseEvent extends PlayerEvent {
    private final ItemStack bow;
    private final Level level;
    /**
     * Final here; Forge's event also has setCharge.
     */
    private final int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, Level level, int charge) {
        super(player);
        this.bow = bow;
        this.level = level;
        this.charge = charge;
    }

    public ItemStack getBow() {
        return bow;
    }

    public Level getLevel() {
        return level;
    }

    /** Ticks the bow was drawn. */
    public int getCharge() {
        return charge;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
