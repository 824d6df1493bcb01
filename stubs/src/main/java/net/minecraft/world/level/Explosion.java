// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** An explosion: its source, centre, radius, and the blocks and entities it hits (see Level.explode). */
public class Explosion {
    /** Blocks an explosion does not break (of the stand-in's table). */
    private static final Set<Block> BLAST_PROOF = Set.of(Blocks.f_50752_, Blocks.f_50375_, Blocks.f_50080_, Blocks.f_50723_, Blocks.f_50724_);
    private final Entity exploder;
    public final double x, y, z;
    public final float radius;
    public final List<BlockPos> blocks = new ArrayList<>();
    public final List<Entity> entities = new ArrayList<>();

    public Explosion(Entity exploder, double x, double y, double z, float radius) {
        this.exploder = exploder;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** Forge getExploder: the entity that caused it, or null */
    public Entity getExploder() {
        return exploder;
    }

    static boolean breaks(BlockState s) {
        // A fixed set decides here, not blast resistance against the blast's strength as in the
        // game.
        return !s.m_60795_() && s.m_60734_().shape != Block.LIQUID && !BLAST_PROOF.contains(s.m_60734_());
    }
}
