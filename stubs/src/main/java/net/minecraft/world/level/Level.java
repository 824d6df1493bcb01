// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/** A world: block states (absent = air), block entities, entities, time. */
public class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** Lowest and one above the highest block y. */
    public static final int MIN_Y = -64, MAX_Y = 320;
    /** isClientSide */
    public boolean f_46443_;
    protected final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;

    public Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    /** getWorldBorder */
    public WorldBorder m_6857_() {
        return border;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        // Outside the build height the game gives void air; here any position without a stored
        // block gives plain air.
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /**
     * setBlock: false when nothing changed. A new block drops the old block entity and makes its
     * own; a new state of the same block keeps it. Neighbour updates (the flags) are not simulated.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.m_60734_() == state.m_60734_()) {
            be.setBlockState(state);
        } else {
            blockEntities.remove(pos);
            be = state.m_60734_().newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        }
        return true;
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** getChunk */
    public LevelChunk m_6325_(int x, int z) {
        // A new chunk object on every call, unlike the game, which hands back the loaded chunk
        // itself.
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** The block entities, by position (LevelChunk reads them). */
    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    /** getHeightmapPos: the position above the highest block of the column that the heightmap counts */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        for (int y = MAX_Y - 1; y >= MIN_Y; y--) {
            BlockPos p = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
            if (type.counts(m_8055_(p))) return p.m_7494_();
        }
        return new BlockPos(pos.m_123341_(), MIN_Y, pos.m_123343_());
    }

    /** mayInteract: inside the world border */
    public boolean m_7966_(Player player, BlockPos pos) {
        // The player is ignored here; the game's server level also refuses positions under spawn
        // protection.
        return border.m_61937_(pos);
    }

    /** playSound: sounds are not played */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** addFreshEntity: posts EntityJoinLevelEvent and adds the entity unless that is cancelled */
    public boolean m_7967_(Entity e) {
        if (entities.contains(e) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, false))) return false;
        entities.add(e);
        return true;
    }

    public List<Entity> allEntities() {
        return entities;
    }

    public void removeEntity(Entity e) {
        entities.remove(e);
    }

    public Entity entityById(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    /** getEntity */
    public Entity m_6815_(int id) {
        return entityById(id);
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && test.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** getEntities: all but the given one */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        return m_6443_(Entity.class, box, e -> e != except && test.test(e));
    }

    /**
     * Host helper for an explosion: ExplosionEvent.Start (null when cancelled), then the entities
     * within twice the radius and the blocks within the radius that are not blast-proof, the
     * Detonate event, and the blocks left in its list are removed. Damage is left to the caller.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius) {
        Explosion ex = new Explosion(source, x, y, z, radius);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, ex))) return null;
        ex.entities.addAll(m_6249_(null, new AABB(x, y, z, x, y, z).m_82400_(radius * 2), e -> true));
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos p = BlockPos.m_274561_(x + dx, y + dy, z + dz);
            double ox = p.m_123341_() + 0.5 - x, oy = p.m_123342_() + 0.5 - y, oz = p.m_123343_() + 0.5 - z;
            if (ox * ox + oy * oy + oz * oz <= radius * radius && Explosion.breaks(m_8055_(p))) ex.blocks.add(p);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, ex, ex.blocks, ex.entities));
        for (BlockPos p : ex.blocks) m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        return ex;
    }
}
