// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A 16x16 column of a level (every chunk is loaded in the stand-in). */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    /** getBlockEntities: those inside this chunk */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // A copy, unlike the game's live map.
        Map<BlockPos, BlockEntity> in = new HashMap<>();
        level.blockEntities().forEach((p, be) -> {
            if (p.m_123341_() >> 4 == pos.f_45578_ && p.m_123343_() >> 4 == pos.f_45579_) in.put(p, be);
        });
        return in;
    }
}
