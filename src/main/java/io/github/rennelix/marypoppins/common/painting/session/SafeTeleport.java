/*
 * Moves players back out of a painted world. returnToAnchor tries the anchor's position first,
 * then the anchor level's spawn, and last hands off to fallbackOverworld, which uses the overworld
 * spawn. Each step asks findSafe for a standing spot near its target, and safe decides whether a
 * spot qualifies.
 */
package io.github.rennelix.marypoppins.common.painting.session;

import io.github.rennelix.marypoppins.common.capability.ReturnAnchor;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SafeTeleport {
    /**
     * Returns true only when the player lands at or near the anchor; landing at the anchor level's
     * spawn or in the overworld returns false, and both of those fallbacks send the
     * return_fallback message.
     */
    public static boolean returnToAnchor(ServerPlayer player, ReturnAnchor anchor) {
        MinecraftServer server = player.f_8924_;
        ServerLevel target = server.m_129880_(anchor.dimension());
        if (target != null) {
            BlockPos requested = BlockPos.m_274561_(anchor.x(), anchor.y(), anchor.z());
            target.m_46745_(requested);
            BlockPos safe = findSafe(target, requested);
            if (safe != null) {
                // When the exact anchor block is safe, the anchor's precise coordinates are kept;
                // otherwise the player is centred on the found block.
                double x = safe.equals(requested) ? anchor.x() : safe.m_123341_() + 0.5D;
                double y = safe.equals(requested) ? anchor.y() : safe.m_123342_();
                double z = safe.equals(requested) ? anchor.z() : safe.m_123343_() + 0.5D;
                player.m_264318_(target, x, y, z, Set.of(), anchor.yaw(), anchor.pitch());
                return true;
            }
            BlockPos spawn = target.m_220360_();
            target.m_46745_(spawn);
            BlockPos safeSpawn = findSafe(target, spawn.m_7494_());
            if (safeSpawn != null) {
                player.m_264318_(target, safeSpawn.m_123341_() + 0.5D, safeSpawn.m_123342_(), safeSpawn.m_123343_() + 0.5D, Set.of(), anchor.yaw(), anchor.pitch());
                player.m_5661_(Component.m_237115_("message.marypoppins.painting.return_fallback"), false);
                return false;
            }
        }
        fallbackOverworld(player);
        return false;
    }

    public static void fallbackOverworld(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        overworld.m_46745_(spawn);
        BlockPos safeSpawn = findSafe(overworld, spawn.m_7494_());
        if (safeSpawn == null) {
            // When nothing near spawn passes, the heightmap position is used without checks, so
            // this method always teleports.
            safeSpawn = overworld.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn).m_7494_();
        }
        // Keeps the player's current rotation, since there is no anchor to take it from.
        player.m_264318_(overworld, safeSpawn.m_123341_() + 0.5D, safeSpawn.m_123342_(), safeSpawn.m_123343_() + 0.5D, Set.of(), player.m_146908_(), player.m_146909_());
        player.m_5661_(Component.m_237115_("message.marypoppins.painting.return_fallback"), false);
    }

    private static BlockPos findSafe(ServerLevel level, BlockPos requested) {
        if (safe(level, requested)) return requested;
        // Search the requested column, then rings of growing radius around it, two blocks up and
        // down.
        for (int radius=0; radius<=4; radius++) {
            // Rings cover 1, 8, 16, 24 and 32 columns for radius 0 to 4, so up to 81 columns at 5
            // heights, 405 candidates, are tried; the first hit wins, scanning dx then dz upward
            // and each column from dy -2 up.
            for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) {
                // Skips interior cells, which smaller radii have already covered.
                if (Math.abs(dx)!=radius && Math.abs(dz)!=radius) continue;
                for (int dy=-2; dy<=2; dy++) {
                    BlockPos candidate = requested.m_7918_(dx, dy, dz);
                    if (safe(level, candidate)) return candidate;
                }
            }
        }
        return null;
    }

    private static boolean safe(ServerLevel level, BlockPos position) {
        // A spot must pass the border check, both emptiness checks on the position and its
        // neighbour, and the UP-face check on the adjacent block.
        return level.m_6857_().m_61937_(position)
                && level.m_46859_(position) && level.m_46859_(position.m_7494_())
                && level.m_8055_(position.m_7495_()).m_60783_(level, position.m_7495_(), Direction.UP);
    }
    private SafeTeleport() {}
}
