/*
 * The same one-shot, per-player grant as for block placement, but for projectiles, matched on
 * session alone. consume removes the grant before testing it and needs createdAt to equal the
 * current tick exactly, so a grant made at tick 500 passes only when consumed at tick 500.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** One-shot authorization for objective projectiles, valid only within the tick it was granted. */
public final class ObjectiveProjectileAuthorizer
{
    /**
     * createdAt is the tick of the grant, compared for exact equality in consume.
     */
    private record Authorization(UUID session, long createdAt) {}
    private static final Map<MinecraftServer, Map<UUID, Authorization>> PENDING = new IdentityHashMap<>();

    public static void authorize(MinecraftServer server, UUID player, UUID session)
    {
        PENDING.computeIfAbsent(server, ignored -> new HashMap<>())
            .put(player, new Authorization(session, server.m_129783_().m_46467_()));
    }

    public static boolean consume(MinecraftServer server, UUID player, UUID session)
    {
        Map<UUID, Authorization> pending = PENDING.get(server);
        if (pending == null) return false;
        // The grant is taken out even when the tick or session does not match, so a failed check
        // also uses it up.
        Authorization authorization = pending.remove(player);
        return authorization != null
            && authorization.createdAt() == server.m_129783_().m_46467_()
            && authorization.session().equals(session);
    }

    /**
     * Drops every pending projectile grant for this server.
     */
    public static void clear(MinecraftServer server) { PENDING.remove(server); }
    private ObjectiveProjectileAuthorizer() {}
}
