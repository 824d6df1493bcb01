// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.world.level.ChunkPos;

/** A server level's chunks: every chunk stays loaded, so only the tickets are kept (bookkeeping). */
public class ServerChunkCache {
    public record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object value) {
    }

    public final Set<Ticket> tickets = new LinkedHashSet<>();

    /** addRegionTicket */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        // Only recorded here; the real cache loads chunks around pos.
        tickets.add(new Ticket(type, pos, radius, value));
    }

    /** removeRegionTicket */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.remove(new Ticket(type, pos, radius, value));
    }
}
