/*
 * Runs the wasteland restoration journey for one painting session. The player places session-bound
 * quest items at fixed target offsets from the session origin, and each accepted placement sets
 * that target's bit in an integer mask kept in the session's journey state. Placement checks,
 * hints, placement handling and particle ticks all read the mask through progress(), which first
 * moves any legacy counter to the current key. A full mask hands the session to
 * PaintingSessionService.complete, either right after the last placement or on resume.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class WastelandJourneyController implements PaintingJourneyController {
    /**
     * Journey-state key for the restored-target bitmask; LEGACY_PROGRESS is the older key that is
     * migrated into it.
     */
    private static final String RESTORED_TARGETS = "RestoredTargets";
    private static final String LEGACY_PROGRESS = "LegacyObjectiveProgress";
    /**
     * Mask value at which the journey counts as finished; 7 is binary 111, so the three low bits
     * must all be set.
     */
    private static final int COMPLETE_MASK = 7;

    private final PaintingSession session;

    WastelandJourneyController(PaintingSession session) {
        this.session = session;
    }

    @Override
    public PaintingSession session() {
        return session;
    }

    @Override
    public void onStart(ServerLevel level) {
        migrateLegacyProgress();
    }

    @Override
    public void onResume(ServerLevel level) {
        migrateLegacyProgress();
        // Re-places the block at offset (3, 0, -8) from the origin whenever a different block
        // stands there.
        BlockPos bush = session.origin().m_7918_(3, 0, -8);
        if (!level.m_8055_(bush).m_60713_(Blocks.f_50036_)) {
            level.m_7731_(bush, Blocks.f_50036_.m_49966_(), 2);
        }
        // Covers a session whose mask is already full but whose state is not COMPLETED, so it is
        // finished on resume instead of staying open.
        if (progress() == COMPLETE_MASK && session.state() != PaintingSession.State.COMPLETED) {
            PaintingSessionService.complete(level.m_7654_(), session);
        }
    }

    @Override
    public boolean canAttemptPlacement(BlockPos position, ItemStack usedStack) {
        // Accepts only when the item belongs to this session and one target matches the position,
        // the item and a still-clear bit, so a restored target refuses a second placement.
        if (!QuestItemUtil.belongsTo(usedStack, session.id())) return false;
        int progress = progress();
        return WastelandJourney.targets().stream().anyMatch(target ->
            position.equals(target.position(session.origin()))
                && usedStack.m_150930_(target.item())
                && (progress & target.bit()) == 0);
    }

    @Override
    public boolean explainInvalidPlacement(ServerPlayer player, BlockPos position, ItemStack usedStack) {
        if (!QuestItemUtil.belongsTo(usedStack, session.id())) return false;
        // Picks the first target whose item matches and ignores position, so the hint names that
        // target's marker in its colour; the method returns false only for a foreign item or one
        // matching no target, and true whenever a message was sent.
        WastelandJourney.Target expected = WastelandJourney.targets().stream()
            .filter(target -> usedStack.m_150930_(target.item()))
            .findFirst()
            .orElse(null);
        if (expected == null) return false;
        if ((progress() & expected.bit()) != 0) {
            player.m_5661_(Component.m_237115_("message.marypoppins.journey.wasteland.already_restored"), true);
            return true;
        }
        Component planter = Component.m_237115_(expected.markerNameKey())
            .m_130940_(expected.markerColor());
        player.m_5661_(Component.m_237110_(
            "message.marypoppins.journey.wasteland.target_hint",
            usedStack.m_41786_(), planter), true);
        return true;
    }

    @Override
    public boolean handlePlacement(ServerLevel level, ServerPlayer player, BlockPos position, BlockState state) {
        // Once completed, every placement is refused without a message.
        if (session.state() == PaintingSession.State.COMPLETED) return false;
        for (WastelandJourney.Target target : WastelandJourney.targets()) {
            // Only a target at exactly this position is handled; any other position falls through
            // to the protected message after the loop.
            if (!position.equals(target.position(session.origin()))) continue;
            if (!state.m_60713_(target.block())) {
                player.m_5661_(Component.m_237115_("message.marypoppins.journey.wasteland.wrong_plant"), true);
                return false;
            }
            int progress = progress();
            // A bit that is already set means the target is restored, so the placement is refused
            // silently.
            if ((progress & target.bit()) != 0) return false;
            // For example, a mask of 5 (binary 101) with a target bit of 2 becomes 7, the message
            // reports bitCount 3 out of the target count, and 7 equals COMPLETE_MASK, so the
            // session completes.
            progress |= target.bit();
            session.journeyState().m_128405_(RESTORED_TARGETS, progress);
            // The new mask is stored and the service told of the change before completion is
            // checked, so completion sees the updated state.
            PaintingSessionService.markChanged(level.m_7654_());
            player.m_5661_(Component.m_237110_("message.marypoppins.journey.wasteland.progress",
                Integer.bitCount(progress), WastelandJourney.targets().size()), true);
            restorePatch(level, position);
            if (progress == COMPLETE_MASK) {
                PaintingSessionService.complete(level.m_7654_(), session);
            }
            return true;
        }
        player.m_5661_(Component.m_237115_("message.marypoppins.painted_world.protected"), true);
        return false;
    }

    @Override
    public void tick(ServerLevel level) {
        // Particles run only on game times divisible by 10 and stop after completion; the extra
        // single particle below fires only on times divisible by 20, so half as often.
        if (session.state() == PaintingSession.State.COMPLETED || level.m_46467_() % 10L != 0L) return;
        int progress = progress();
        for (WastelandJourney.Target target : WastelandJourney.targets()) {
            if ((progress & target.bit()) != 0) continue;
            BlockPos position = target.position(session.origin());
            level.m_8767_(target.markerParticle(), position.m_123341_() + 0.5,
                position.m_123342_() + 0.4, position.m_123343_() + 0.5,
                4, 0.32, 0.22, 0.32, 0.0);
            if (level.m_46467_() % 20L == 0L) {
                level.m_8767_(ParticleTypes.f_123810_, position.m_123341_() + 0.5,
                    position.m_123342_() + 0.55, position.m_123343_() + 0.5,
                    1, 0.18, 0.25, 0.18, 0.003);
            }
        }
    }

    private int progress() {
        // Migrating here means every read finds legacy progress under the current key, whichever
        // entry point runs first.
        migrateLegacyProgress();
        return session.journeyState().m_128451_(RESTORED_TARGETS);
    }

    // Copies old int progress (NBT tag type 3) to the current key once.
    private void migrateLegacyProgress() {
        // Skips when the current key already holds an int or no legacy int exists, so calls after
        // the first copy leave the state unchanged.
        if (session.journeyState().m_128425_(RESTORED_TARGETS, 3)
            || !session.journeyState().m_128425_(LEGACY_PROGRESS, 3)) return;
        session.journeyState().m_128405_(RESTORED_TARGETS,
            session.journeyState().m_128451_(LEGACY_PROGRESS));
        session.journeyState().m_128473_(LEGACY_PROGRESS);
    }

    private void restorePatch(ServerLevel level, BlockPos plantPosition) {
        // Rewrites a 5 by 5 square of 25 blocks in the layer just below the plant, centred on it,
        // with dx and dz from -2 to 2.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_7731_(plantPosition.m_7918_(dx, -1, dz),
                    Blocks.f_50440_.m_49966_(), 2);
            }
        }
        level.m_8767_(ParticleTypes.f_123748_, plantPosition.m_123341_() + 0.5,
            plantPosition.m_123342_() + 0.5, plantPosition.m_123343_() + 0.5,
            18, 1.6, 0.5, 1.6, 0.05);
        level.m_5594_(null, plantPosition, SoundEvents.f_144243_,
            SoundSource.BLOCKS, 0.8F, 1.2F);
    }
}
