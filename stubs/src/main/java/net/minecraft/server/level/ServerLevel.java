// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtText;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A server level. Its folder is the world folder (overworld) or dimensions/NS/PATH in it; there
 * level.snbt keeps time, spawn, blocks, block entities and entities (not players), and data/ the
 * saved data.
 */
public class ServerLevel extends Level {
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private BlockPos spawn;
    private ListTag savedEntities;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
        ResourceLocation id = dimension.m_135782_();
        folder = f_46428_.equals(dimension) ? server.worldFolder
                : server.worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
        dataStorage = new DimensionDataStorage(folder.resolve("data"));
        load();
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** areEntitiesLoaded: every chunk's blocks are loaded; the saved entities come in with loadEntities */
    public boolean m_143319_(long chunkPos) {
        // The chunk position is ignored and one flag covers the whole level, unlike Minecraft,
        // which reports entity loading per chunk.
        return savedEntities == null;
    }

    /** getSharedSpawnPos; until set, the surface at x 0 z 0 */
    public BlockPos m_220360_() {
        return spawn != null ? spawn : m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(0, 0, 0));
    }

    public void setSpawn(BlockPos pos) {
        spawn = pos;
    }

    /** sendParticles: particles are not shown, so sent to no player (0) */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** One tick: time advances, then each entity still there ticks; removed ones leave. */
    public void tick() {
        // Only game time and entities advance here; Minecraft's tick also runs weather, day time,
        // scheduled block ticks and chunk ticking.
        if (savedEntities != null) loadEntities();
        gameTime++;
        for (Entity e : new ArrayList<>(entities)) if (!e.m_213877_()) e.tick();
        entities.removeIf(Entity::m_213877_);
    }

    /** Writes level.snbt (one line per block state, block entity, entity) and the dirty saved data. */
    public void save() {
        // Minecraft keeps blocks and entities in region files and time and spawn in level.dat;
        // here all of it goes into one level.snbt, with block positions grouped by state.
        Map<BlockState, List<Integer>> byState = new HashMap<>();
        blocks.forEach((p, s) -> byState.computeIfAbsent(s, k -> new ArrayList<>()).addAll(List.of(p.m_123341_(), p.m_123342_(), p.m_123343_())));
        StringBuilder out = new StringBuilder("{Time:" + gameTime + "L");
        if (spawn != null) out.append(",Spawn:").append(ints(List.of(spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_())));
        out.append(",Blocks:[");
        String sep = "\n";
        for (Map.Entry<BlockState, List<Integer>> e : byState.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128365_("State", NbtUtils.m_129202_(e.getKey()));
            t.m_128365_("Pos", ints(e.getValue()));
            out.append(sep).append(t);
            sep = ",\n";
        }
        out.append("],BlockEntities:[");
        sep = "\n";
        for (Map.Entry<BlockPos, BlockEntity> e : blockEntities.entrySet()) {
            CompoundTag t = e.getValue().save();
            t.m_128365_("Pos", ints(List.of(e.getKey().m_123341_(), e.getKey().m_123342_(), e.getKey().m_123343_())));
            out.append(sep).append(t);
            sep = ",\n";
        }
        out.append("],Entities:[");
        sep = "\n";
        for (Entity e : entities) {
            if (e instanceof Player || e.m_213877_()) continue;
            out.append(sep).append(e.saveWithId());
            sep = ",\n";
        }
        for (int i = 0; savedEntities != null && i < savedEntities.size(); i++, sep = ",\n") out.append(sep).append(savedEntities.m_128728_(i));
        try {
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("level.snbt"), out.append("]}\n"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.save();
    }

    private void load() {
        Path file = folder.resolve("level.snbt");
        if (!Files.exists(file)) return;
        CompoundTag tag;
        try {
            tag = NbtText.parse(Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        gameTime = tag.m_128454_("Time");
        if (tag.m_128441_("Spawn")) spawn = pos(((IntArrayTag) tag.m_128423_("Spawn")).m_128648_(), 0);
        ListTag list = tag.m_128437_("Blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            BlockState s = BlockState.fromTag(list.m_128728_(i).m_128469_("State"));
            int[] p = ((IntArrayTag) list.m_128728_(i).m_128423_("Pos")).m_128648_();
            for (int j = 0; j + 2 < p.length; j += 3) m_7731_(pos(p, j), s, 3);
        }
        list = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < list.size(); i++) {
            BlockEntity be = m_7702_(pos(((IntArrayTag) list.m_128728_(i).m_128423_("Pos")).m_128648_(), 0));
            if (be != null) be.load(list.m_128728_(i));
        }
        savedEntities = tag.m_128437_("Entities", 10);
    }

    /**
     * Adds the entities saved with the level (players excepted), each through EntityJoinLevelEvent
     * with loadedFromDisk, unless cancelled. The overworld's come in before ServerStartedEvent (its
     * spawn chunks), every other level's at its first tick.
     */
    public void loadEntities() {
        for (int i = 0; savedEntities != null && i < savedEntities.size(); i++) {
            EntityType.loadEntity(savedEntities.m_128728_(i), this).ifPresent(e -> {
                if (!MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this, true))) entities.add(e);
            });
        }
        savedEntities = null;
    }

    private static BlockPos pos(int[] a, int i) {
        return new BlockPos(a[i], a[i + 1], a[i + 2]);
    }

    private static IntArrayTag ints(List<Integer> values) {
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }
}
