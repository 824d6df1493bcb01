/*
 * Defines the hooks a session's controller receives for server-side journey events: lifecycle,
 * interaction, projectile and placement. session() is the only method without a body. The
 * lifecycle and projectile hooks do nothing by default, and the interaction hooks return PASS. The
 * placement hooks answer false, so a controller that overrides nothing allows no placement attempt
 * and handles none. The placement hooks take no session argument, while the interaction hooks take
 * one.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

/** Journey behavior hooks for server-side session events. */
public interface PaintingJourneyController
{
    /**
     * The session this controller acts for. It is the only method an implementation must provide.
     */
    PaintingSession session();
    default void onStart(ServerLevel level) {}
    default void onResume(ServerLevel level) {}
    default void tick(ServerLevel level) {}
    default void onPlayerEntered(ServerLevel level, ServerPlayer player) {}
    default void onPlayerDisconnected(ServerLevel level, ServerPlayer player) {}
    default void onPlayerExited(ServerLevel level, ServerPlayer player) {}
    default void onCompleted(ServerLevel level) {}
    default void onCleanup(ServerLevel level) {}

    /**
     * By default, returns PASS without acting on the interaction.
     */
    default InteractionResult onBlockInteract(
        ServerLevel level, ServerPlayer player, PaintingSession session, BlockPos position, ItemStack heldStack
    )
    {
        return InteractionResult.PASS;
    }

    /**
     * Nothing is returned, so this hook can react to a toolkit use but cannot block it.
     */
    default void onToolkitUsed(ServerLevel level, ServerPlayer player, PaintingSession session, ResourceLocation toolId) {}

    /**
     * Returns PASS by default and leaves the attack to the callers of this hook.
     */
    default InteractionResult onEntityAttacked(
        ServerLevel level, ServerPlayer player, PaintingSession session, Entity target, ItemStack heldStack
    )
    {
        return InteractionResult.PASS;
    }

    /**
     * Returns PASS by default. An override returns another result to signal a different outcome to
     * its caller.
     */
    default InteractionResult onBowReleased(
        ServerLevel level, ServerPlayer player, PaintingSession session, ItemStack bow, ItemStack ammunition
    )
    {
        return InteractionResult.PASS;
    }

    /**
     * Nothing is returned. This hook only observes a launch; an override can act on the projectile
     * it is given.
     */
    default void onProjectileLaunched(
        ServerLevel level, ServerPlayer player, PaintingSession session, Projectile projectile
    )
    {
    }

    /**
     * Gets the projectile together with its hit result and returns nothing.
     */
    default void onProjectileImpact(
        ServerLevel level, ServerPlayer player, PaintingSession session, Projectile projectile, HitResult hit
    )
    {
    }

    /** Whether a placement at the position with the given stack may be attempted. */
    default boolean canAttemptPlacement(BlockPos position, ItemStack usedStack) { return false; }
    /** Explains a rejected placement to the player; returns whether an explanation was given. */
    default boolean explainInvalidPlacement(ServerPlayer player, BlockPos position, ItemStack usedStack) { return false; }
    /** Reacts to a placement of the given state; returns whether it was handled. */
    default boolean handlePlacement(ServerLevel level, ServerPlayer player, BlockPos position, BlockState state)
    {
        return false;
    }
}
