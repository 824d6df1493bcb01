// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** An event about an explosion. */
public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /** Fired before the explosion happens; cancelling stops it. */
    public static class Start extends ExplosionEvent {
        public Start(Level level, Explosion explosion) {
            super(level, explosion);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** Fired with the explosion's own lists of blocks and entities it will hit; listeners may remove some. */
    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;
        private final List<Entity> entities;

        public Detonate(Level level, Explosion explosion, List<BlockPos> blocks, List<Entity> entities) {
            super(level, explosion);
            this.blocks = blocks;
            this.entities = entities;
        }

        public List<BlockPos> getAffectedBlocks() {
            return blocks;
        }

        public List<Entity> getAffectedEntities() {
            return entities;
        }
    }
}
