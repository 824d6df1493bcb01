/*
 * Stores the server's painting sessions as one saved-data record, keyed by id in insertion order,
 * and gives each new session its own world region. create allocates a free grid origin and
 * registers the session, while save and load turn the whole collection into a Sessions list and
 * back. Sessions are mutable and returned live, so code that edits one must call changed() for the
 * edit to be persisted.
 */
package io.github.rennelix.marypoppins.common.painting.session;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class PaintingSessionSavedData extends SavedData {
    private static final String NAME = "marypoppins_painting_sessions";
    /**
     * Origins sit on a 64 by 64 grid of slots spaced 512 blocks apart, all at height 80.
     */
    private static final int REGION_SPACING = 512;
    private static final int GRID_WIDTH = 64;
    private final Map<UUID, PaintingSession> sessions = new LinkedHashMap<>();

    public static PaintingSessionSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PaintingSessionSavedData::load, PaintingSessionSavedData::new, NAME);
    }

    public PaintingSession create(ResourceLocation journeyId, ResourceLocation variant, UUID leader, long gameTime, long expiresAt) {
        PaintingSession session = new PaintingSession(UUID.randomUUID(), journeyId, variant, leader, allocateOrigin(), gameTime, expiresAt);
        sessions.put(session.id(), session); m_77762_(); return session;
    }
    public Optional<PaintingSession> get(UUID id) { return Optional.ofNullable(sessions.get(id)); }
    public Collection<PaintingSession> all() { return List.copyOf(sessions.values()); }
    public void changed() { m_77762_(); }
    public void remove(UUID id) { if (sessions.remove(id) != null) m_77762_(); }

    /**
     * Scans slots in order and returns the first one not held by a non-CLEANUP session: slot 65
     * maps to x = 1 * 512 = 512 and z = 1 * 512 = 512. Slots of CLEANUP or removed sessions are
     * reused, and when all 4096 slots are busy it throws.
     */
    private BlockPos allocateOrigin() {
        for (int index = 0; index < GRID_WIDTH * GRID_WIDTH; index++) {
            int x = (index % GRID_WIDTH) * REGION_SPACING;
            int z = (index / GRID_WIDTH) * REGION_SPACING;
            boolean used = sessions.values().stream().anyMatch(session -> session.state() != PaintingSession.State.CLEANUP
                    && session.origin().m_123341_() == x && session.origin().m_123343_() == z);
            if (!used) return new BlockPos(x, 80, z);
        }
        throw new IllegalStateException("No free painted-world session regions remain");
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) { ListTag list=new ListTag(); sessions.values().forEach(session -> list.add(session.save())); tag.m_128365_("Sessions", list); return tag; }

    public static PaintingSessionSavedData load(CompoundTag tag) {
        PaintingSessionSavedData data = new PaintingSessionSavedData();
        // A repeated id keeps the later session.
        for (Tag raw : tag.m_128437_("Sessions", 10)) { PaintingSession session = PaintingSession.load((CompoundTag)raw); data.sessions.put(session.id(), session); }
        return data;
    }
}
