// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

/** An event about one block; the subclasses here are all cancelable. */
public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /**
     * Base is cancelable too, unlike Forge's BlockEvent.
     */
    @Override
    public boolean isCancelable() {
        return true;
    }

    /** Fired before a player breaks a block. */
    public static class BreakEvent extends BlockEvent {
        /**
         * No experience drop here, unlike Forge's BreakEvent.
         */
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** Fired when an entity places a block; the state is the placed one. */
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }

        public BlockState getPlacedBlock() {
            return getState();
        }
    }

    /** Fired when a tool would change a block (stripping, tilling, path making). */
    public static class BlockToolModificationEvent extends BlockEvent {
        /**
         * No final state to replace, unlike Forge.
         */
        public BlockToolModificationEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }

    /** Fired when a nether portal would light. */
    public static class PortalSpawnEvent extends BlockEvent {
        public PortalSpawnEvent(Level level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }
}
