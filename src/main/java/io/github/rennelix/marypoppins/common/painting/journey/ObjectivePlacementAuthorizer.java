/*
 * Grants a player one pending permission to place one specific block at one position for one
 * session, kept per server instance and per player. authorize stores the grant stamped with the
 * current tick. consume removes the grant before checking it, so it is used up by the first check,
 * match or not. A second authorize for the same player before consume replaces the first. clear
 * drops every grant for a server.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;

/** One-shot, same-tick block placement authorization for quest objectives. */
public final class ObjectivePlacementAuthorizer
{
    /**
     * expiresAt holds the tick of the grant itself, so the grant lasts only through that tick.
     */
    private record Authorization(UUID session, BlockPos position, Block block, long expiresAt) {}

    /**
     * Server instances are compared by reference, so each running server keeps its own grants.
     */
    private static final Map<MinecraftServer, Map<UUID, Authorization>> PENDING = new IdentityHashMap<>();

    public static void authorize(MinecraftServer server, UUID player, UUID session, BlockPos position, Block block)
    {
        // With the >= test in consume, a grant made at tick 500 passes when consumed at tick 500
        // and fails at tick 501.
        PENDING.computeIfAbsent(server, ignored -> new HashMap<>()).put(player, new Authorization(
            session, position.m_7949_(), block, server.m_129783_().m_46467_()));
    }

    public static boolean consume(MinecraftServer server, UUID player, UUID session, BlockPos position, Block block)
    {
        Map<UUID, Authorization> pending = PENDING.get(server);
        if (pending == null) return false;
        // The grant is removed before it is checked, so a call with the wrong position or block
        // still uses it up.
        Authorization authorization = pending.remove(player);
        return authorization != null
            && authorization.expiresAt() >= server.m_129783_().m_46467_()
            && authorization.session().equals(session)
            && authorization.position().equals(position)
            && authorization.block() == block;
    }

    /**
     * Without this call, a server's grants stay in the static map until they are consumed.
     */
    public static void clear(MinecraftServer server) { PENDING.remove(server); }
    private ObjectivePlacementAuthorizer() {}
}
