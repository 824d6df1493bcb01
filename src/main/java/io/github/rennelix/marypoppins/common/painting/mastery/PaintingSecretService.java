/*
 * Detects, on each tick and on each block click, whether a player in a painting session has
 * completed the hidden challenge for that session's painting, then reports it through
 * PaintingSessionService.discoverSecret. The mastery definition's path name selects the check: a
 * held pose, a timed click sequence, or one of two movement routes ("pool" dive, "sea" reef).
 * Per-player progress is kept in compound tags under the session's journey state, keyed by the
 * player's UUID string. Every change is written back and followed by markChanged. Once the secret
 * has any recipient, neither entry point checks further.
 */
package io.github.rennelix.marypoppins.common.painting.mastery;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Detects painting secrets for the players inside a painting session.
 *
 * <p>Each painting path has either a pose to hold, a block click sequence,
 * or a special movement check ("pool" and "sea").</p>
 */
public final class PaintingSecretService {
    /**
     * Key in journeyState of the compound that holds every player's progress for this service.
     */
    private static final String STATE_ROOT = "PaintingMasteryV1";

    private static final Map<String, Pose> POSES = poses();
    private static final Map<String, ClickSequence> CLICK_SEQUENCES = clickSequences();
    /**
     * Path names with no table entry, handled by the switch in tick.
     */
    private static final Set<String> SPECIALS = Set.of("pool", "sea");
    /**
     * Must stay declared after the three fields above, because static fields initialise in textual
     * order and buildConfiguredPaths reads POSES and CLICK_SEQUENCES.
     */
    private static final Set<String> CONFIGURED_PATHS = buildConfiguredPaths();

    /**
     * Checks the pose or movement secret for each entered player, skipping players who are not
     * found, who are in another level or who fail the m_6084_ check.
     */
    public static void tick(ServerLevel level, PaintingSession session) {
        PaintingMastery.Definition mastery = PaintingMastery.find(session.paintingVariant()).orElse(null);
        // The secret is credited once per session: if any player is already a recipient, nothing
        // is checked.
        if (mastery == null || !session.secretRecipients(mastery.secretId()).isEmpty()) {
            return;
        }

        Pose pose = POSES.get(mastery.path());
        // Iterates a snapshot of the entered players.
        for (UUID playerId : List.copyOf(session.entered())) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null || player.m_9236_() != level || !player.m_6084_()) {
                continue;
            }

            // Pose paths take precedence; any other path, including click-sequence paths handled
            // in onBlockInteract, yields false here unless it is "pool" or "sea".
            boolean found = pose != null
                    ? tickPose(level, session, player, pose)
                    : switch (mastery.path()) {
                    case "pool" -> tickDive(level, session, player);
                    case "sea" -> tickReef(level, session, player);
                    default -> false;
                };
            if (found) {
                PaintingSessionService.discoverSecret(player, mastery.secretId());
                // Stops at the first discovery, so at most one player is credited per call.
                return;
            }
        }
    }

    /**
     * Returns true when the click belonged to the sequence and advanced, reset or completed it;
     * returns false when the path has no sequence, the click constraints fail, or the block is not
     * a target.
     */
    public static boolean onBlockInteract(
            ServerLevel level,
            ServerPlayer player,
            PaintingSession session,
            BlockPos clickedPos,
            ItemStack held) {
        PaintingMastery.Definition mastery = PaintingMastery.find(session.paintingVariant()).orElse(null);
        if (mastery == null || !session.secretRecipients(mastery.secretId()).isEmpty()) {
            return false;
        }

        ClickSequence sequence = CLICK_SEQUENCES.get(mastery.path());
        if (sequence == null || !matchesClickConstraints(player, held, sequence)) {
            return false;
        }

        CompoundTag playerState = playerState(session, player.m_20148_());
        // A missing key reads as 0, and clamping into [0, size-1] keeps a stale stored value from
        // indexing past the target list.
        int step = Math.min(sequence.targets().size() - 1, Math.max(0, playerState.m_128451_("ClickStep")));
        long now = level.m_46467_();
        // Progress past the first step expires. For example, with a 100-tick window and a click at
        // time 500, the deadline is 600; a click at 601 starts again from step 0.
        if (step > 0 && now > playerState.m_128454_("ClickDeadline")) {
            step = 0;
        }

        ClickTarget expected = sequence.targets().get(step);
        BlockPos expectedPos = session.origin().m_121955_(expected.offset());
        // The position and block must both match. For "bomb" at step 1, clicking the first target
        // at (1,3,13) falls through to restart at step 0 and then advances to step 1 again.
        if (!clickedPos.equals(expectedPos) || !level.m_8055_(clickedPos).m_60713_(expected.block())) {
            ClickTarget first = sequence.targets().get(0);
            boolean clickedAnyTarget = sequence.targets().stream().anyMatch(target ->
                    clickedPos.equals(session.origin().m_121955_(target.offset()))
                            && level.m_8055_(clickedPos).m_60713_(target.block()));
            if (!clickedAnyTarget) {
                return false;
            }
            // A click on another target of the sequence resets progress and is consumed;
            // a click on the first target starts the sequence over.
            if (!clickedPos.equals(session.origin().m_121955_(first.offset()))
                    || !level.m_8055_(clickedPos).m_60713_(first.block())) {
                playerState.m_128473_("ClickStep");
                playerState.m_128473_("ClickDeadline");
                storePlayerState(session, player.m_20148_(), playerState);
                PaintingSessionService.markChanged(level.m_7654_());
                return true;
            }
            step = 0;
            expected = first;
        }
        if (!clickedPos.equals(session.origin().m_121955_(expected.offset()))) {
            return false;
        }

        // The deadline is renewed on every click, so the window limits each gap between clicks,
        // not the whole sequence. For "kebab", the three clicks on the same block each advance one
        // step if each comes within 100 ticks of the previous one.
        step++;
        playerState.m_128405_("ClickStep", step);
        playerState.m_128356_("ClickDeadline", now + sequence.windowTicks());
        storePlayerState(session, player.m_20148_(), playerState);
        PaintingSessionService.markChanged(level.m_7654_());
        // Intermediate steps only record progress; the final step clears the step and deadline
        // before crediting the secret.
        if (step < sequence.targets().size()) {
            return true;
        }
        playerState.m_128473_("ClickStep");
        playerState.m_128473_("ClickDeadline");
        storePlayerState(session, player.m_20148_(), playerState);
        PaintingSessionService.discoverSecret(player, mastery.secretId());
        return true;
    }

    /**
     * The union of every path name this service recognises, returned as an unmodifiable set.
     */
    public static Set<String> configuredPaths() {
        return CONFIGURED_PATHS;
    }

    /**
     * Every condition must hold in the same tick. The vertical band runs from 0.35 below to 2.35
     * above the target block's Y. Facing is measured toward the lookAt block against
     * minimumLookDot.
     */
    private static boolean tickPose(ServerLevel level, PaintingSession session, ServerPlayer player, Pose pose) {
        BlockPos target = session.origin().m_121955_(pose.position());
        boolean valid = horizontallyNear(player, target, pose.radius())
                && player.m_20186_() >= target.m_123342_() - 0.35
                && player.m_20186_() <= target.m_123342_() + 2.35
                && (!pose.crouching() || player.m_6047_())
                && (!pose.emptyMainHand() || player.m_21205_().m_41619_())
                && (pose.heldItem() == null || isHolding(player, pose.heldItem()))
                && (!pose.usingHeldItem() || player.m_6117_()
                        && player.m_21211_().m_150930_(pose.heldItem()))
                && (!pose.motionless() || player.m_20184_().m_82556_() < 0.01)
                && (!pose.underwater() || player.m_20072_())
                && (!pose.requiresPig() || hasPigNear(level, target))
                && faces(player, session.origin().m_121955_(pose.lookAt()), pose.minimumLookDot());
        // A tick where any condition fails resets the dwell count to zero.
        return updateDwell(level, session, player, valid, pose.requiredTicks());
    }

    /**
     * Arms the dive on every airborne tick within 2.25 blocks horizontally of origin+(-1,4,10) and
     * at least 0.25 above it, recording the Y and a 60-tick deadline. Success needs the player to
     * pass the m_20072_ and m_6144_ checks within 1.75 of origin+(4,0,10) at least 3.0 below the
     * recorded Y. For example, a start at Y 68.5 needs Y 65.5 or lower.
     */
    private static boolean tickDive(ServerLevel level, PaintingSession session, ServerPlayer player) {
        CompoundTag state = playerState(session, player.m_20148_());
        long now = level.m_46467_();
        BlockPos board = session.origin().m_7918_(-1, 4, 10);
        if (!player.m_20096_() && horizontallyNear(player, board, 2.25) && player.m_20186_() >= board.m_123342_() + 0.25) {
            state.m_128379_("DiveArmed", true);
            state.m_128347_("DiveStartY", player.m_20186_());
            state.m_128356_("DiveDeadline", now + 60L);
            storePlayerState(session, player.m_20148_(), state);
            PaintingSessionService.markChanged(level.m_7654_());
            return false;
        }
        // Without an armed dive, reaching the water scores nothing.
        if (!state.m_128471_("DiveArmed")) {
            return false;
        }
        // Arming more than 60 ticks before reaching the water discards the attempt.
        if (now > state.m_128454_("DiveDeadline")) {
            clearDive(level, session, player, state);
            return false;
        }

        BlockPos water = session.origin().m_7918_(4, 0, 10);
        if (player.m_20072_() && player.m_6144_() && horizontallyNear(player, water, 1.75)
                && state.m_128459_("DiveStartY") - player.m_20186_() >= 3.0) {
            return true;
        }
        return false;
    }

    /**
     * Removes all three dive keys so the next attempt must re-arm from the board.
     */
    private static void clearDive(ServerLevel level, PaintingSession session, ServerPlayer player, CompoundTag state) {
        state.m_128473_("DiveArmed");
        state.m_128473_("DiveStartY");
        state.m_128473_("DiveDeadline");
        storePlayerState(session, player.m_20148_(), state);
        PaintingSessionService.markChanged(level.m_7654_());
    }

    /**
     * Requires visiting four waypoints in order while passing the m_20072_ check. Leaving that
     * state resets progress. Only horizontal distance (radius 1.65) counts, and Y is ignored. For
     * example, nearing origin+(-4,0,10) sets ReefStep to 1, and the next target becomes
     * origin+(-2,0,11).
     */
    private static boolean tickReef(ServerLevel level, PaintingSession session, ServerPlayer player) {
        CompoundTag state = playerState(session, player.m_20148_());
        if (!player.m_20072_()) {
            // Writes and marks a change only when there is progress to drop.
            if (state.m_128451_("ReefStep") != 0) {
                state.m_128473_("ReefStep");
                storePlayerState(session, player.m_20148_(), state);
                PaintingSessionService.markChanged(level.m_7654_());
            }
            return false;
        }

        List<BlockPos> reef = List.of(
                new BlockPos(-4, 0, 10),
                new BlockPos(-2, 0, 11),
                new BlockPos(0, 0, 9),
                new BlockPos(-1, 0, 12));
        // Clamped like ClickStep, so a missing key starts at the first waypoint.
        int step = Math.min(reef.size() - 1, Math.max(0, state.m_128451_("ReefStep")));
        BlockPos expected = session.origin().m_121955_(reef.get(step));
        if (!horizontallyNear(player, expected, 1.65)) {
            return false;
        }

        step++;
        state.m_128405_("ReefStep", step);
        storePlayerState(session, player.m_20148_(), state);
        PaintingSessionService.markChanged(level.m_7654_());
        // True once the fourth waypoint is reached, so at most one step is taken per tick.
        return step >= reef.size();
    }

    /**
     * Counts consecutive valid ticks, capped at requiredTicks. For example, with 60 required, the
     * 60th consecutive valid tick returns true and further valid ticks keep the count at 60. State
     * is stored, and markChanged called, only when the count actually changes.
     */
    private static boolean updateDwell(
            ServerLevel level,
            PaintingSession session,
            ServerPlayer player,
            boolean valid,
            int requiredTicks) {
        CompoundTag state = playerState(session, player.m_20148_());
        int previous = state.m_128451_("PoseTicks");
        int next = valid ? Math.min(requiredTicks, previous + 1) : 0;
        if (previous != next) {
            // A zero count is stored by removing the key, which reads back as 0.
            if (next == 0) {
                state.m_128473_("PoseTicks");
            } else {
                state.m_128405_("PoseTicks", next);
            }
            storePlayerState(session, player.m_20148_(), state);
            PaintingSessionService.markChanged(level.m_7654_());
        }
        return next >= requiredTicks;
    }

    /**
     * Checks the held stack passed in by the caller, not the player's current hand. A null
     * heldItem means any item is allowed.
     */
    private static boolean matchesClickConstraints(ServerPlayer player, ItemStack held, ClickSequence sequence) {
        if (sequence.crouching() && !player.m_6047_()) {
            return false;
        }
        if (sequence.emptyMainHand() && !held.m_41619_()) {
            return false;
        }
        return sequence.heldItem() == null || held.m_150930_(sequence.heldItem());
    }

    /**
     * Distance from the block's centre column, compared squared. For example, with radius 1.5,
     * offsets dx=1 and dz=1 give 2 ≤ 2.25, which passes.
     */
    private static boolean horizontallyNear(ServerPlayer player, BlockPos target, double radius) {
        double dx = player.m_20185_() - (target.m_123341_() + 0.5);
        double dz = player.m_20189_() - (target.m_123343_() + 0.5);
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * The dot product is taken between m_20154_ and the normalised direction from the point
     * m_146892_ returns to the target. Directions with squared length at or below 1.0e-4 are
     * rejected so a near-zero vector is never normalised.
     */
    private static boolean faces(ServerPlayer player, BlockPos target, double minimumDot) {
        Vec3 direction = Vec3.m_82512_(target).m_82546_(player.m_146892_());
        return direction.m_82556_() > 1.0e-4
                && player.m_20154_().m_82526_(direction.m_82541_()) >= minimumDot;
    }

    /**
     * Either the main hand or the off hand counts.
     */
    private static boolean isHolding(ServerPlayer player, Item item) {
        return player.m_21205_().m_150930_(item) || player.m_21206_().m_150930_(item);
    }

    /**
     * The box is the target block grown by 2.25 on every side, and any pig passing m_6084_ inside
     * it satisfies the pose.
     */
    private static boolean hasPigNear(ServerLevel level, BlockPos target) {
        AABB area = new AABB(target).m_82400_(2.25);
        return !level.m_6443_(Pig.class, area, LivingEntity::m_6084_).isEmpty();
    }

    /**
     * Creates the root compound on first use, so later reads always find a compound under
     * STATE_ROOT.
     */
    private static CompoundTag masteryState(PaintingSession session) {
        // 10 is the NBT compound tag type
        if (!session.journeyState().m_128425_(STATE_ROOT, 10)) {
            session.journeyState().m_128365_(STATE_ROOT, new CompoundTag());
        }
        return session.journeyState().m_128469_(STATE_ROOT);
    }

    /**
     * Callers must pass the returned tag to storePlayerState after changing it.
     */
    private static CompoundTag playerState(PaintingSession session, UUID playerId) {
        return masteryState(session).m_128469_(playerId.toString());
    }

    /**
     * Re-puts both levels of the tree, so an edit reaches journeyState even if either fetched tag
     * was a detached compound.
     */
    private static void storePlayerState(PaintingSession session, UUID playerId, CompoundTag state) {
        CompoundTag mastery = masteryState(session);
        mastery.m_128365_(playerId.toString(), state);
        session.journeyState().m_128365_(STATE_ROOT, mastery);
    }

    /**
     * Argument order is position, lookAt, radius, requiredTicks, heldItem, crouching,
     * emptyMainHand, usingHeldItem, motionless, requiresPig, underwater, with all offsets relative
     * to the session origin. For example, "stage" means crouching with an empty main hand within
     * 7.0 blocks of (0,0,3), facing (0,2,24), for 20 ticks.
     */
    private static Map<String, Pose> poses() {
        Map<String, Pose> poses = new LinkedHashMap<>();
        poses.put("stage", pose(new BlockPos(0, 0, 3), new BlockPos(0, 2, 24), 7.0, 20, null, true, true, false, false, false, false));
        poses.put("alban", pose(new BlockPos(3, 0, 10), new BlockPos(-12, 3, 12), 1.35, 60, null, false, true, false, true, false, false));
        poses.put("aztec", pose(new BlockPos(16, 0, 6), new BlockPos(-7, 4, 11), 1.25, 40, null, true, true, false, false, false, false));
        poses.put("aztec2", pose(new BlockPos(-2, 0, 9), new BlockPos(-2, 2, 9), 1.5, 40, Items.f_151079_, true, false, false, false, false, false));
        poses.put("burning_skull", pose(new BlockPos(14, 1, 12), new BlockPos(0, 6, 12), 1.35, 60, Items.f_42500_, false, false, false, true, false, false));
        poses.put("bust", pose(new BlockPos(-8, 0, 8), new BlockPos(-12, 4, 12), 1.35, 100, null, false, true, false, true, false, false));
        poses.put("creebet", pose(new BlockPos(-15, 0, 4), new BlockPos(-13, 6, 12), 1.20, 60, null, true, true, false, true, false, false));
        poses.put("fighters", pose(new BlockPos(0, 0, 8), new BlockPos(-8, 3, 8), 1.25, 40, Items.f_42740_, false, false, true, false, false, false));
        poses.put("pigscene", pose(new BlockPos(-1, 0, 10), new BlockPos(11, 4, 12), 1.6, 60, Items.f_42619_, true, false, false, false, true, false));
        poses.put("plant", pose(new BlockPos(11, 4, 7), new BlockPos(-13, 1, 5), 1.35, 60, null, false, true, false, true, false, false));
        poses.put("pointer", pose(new BlockPos(-17, 0, 8), new BlockPos(-27, 1, 8), 1.5, 60, null, true, true, false, true, false, false));
        poses.put("skull_and_roses", pose(new BlockPos(15, 0, 10), new BlockPos(15, 4, 12), 1.35, 60, Items.f_41951_, true, false, false, false, false, false));
        poses.put("sunset", pose(new BlockPos(8, 0, 5), new BlockPos(-13, 5, 13), 1.35, 60, Items.f_42524_, false, false, false, true, false, false));
        poses.put("void", pose(new BlockPos(-12, 0, 10), new BlockPos(-12, 4, 13), 1.5, 60, Items.f_42584_, true, false, false, true, false, false));
        poses.put("wanderer", pose(new BlockPos(8, 6, 10), new BlockPos(15, 9, 5), 1.5, 100, null, false, true, false, true, false, false));
        poses.put("wither", pose(new BlockPos(11, 0, 7), new BlockPos(-10, 6, 11), 1.35, 60, Items.f_42686_, true, false, false, false, false, false));
        // The resulting map is unmodifiable and does not keep the LinkedHashMap order.
        return Map.copyOf(poses);
    }

    /**
     * Argument order is windowTicks, heldItem, crouching, emptyMainHand, then the targets in click
     * order. For example, "courbet" means crouching with an empty main hand and clicking
     * (-11,2,10) and then (-7,2,10), each within 100 ticks of the previous click.
     */
    private static Map<String, ClickSequence> clickSequences() {
        Map<String, ClickSequence> clicks = new LinkedHashMap<>();
        clicks.put("wasteland", clicks(120, null, true, true, target(3, 0, -8, Blocks.f_50036_)));
        clicks.put("bomb", clicks(100, null, false, true, target(1, 3, 13, Blocks.f_152504_), target(-10, 3, 13, Blocks.f_50074_)));
        clicks.put("courbet", clicks(100, null, true, true, target(-11, 2, 10, Blocks.f_50143_), target(-7, 2, 10, Blocks.f_50143_)));
        clicks.put("donkey_kong", clicks(160, null, false, true,
                target(-4, 1, 11, Blocks.f_50618_), target(0, 1, 11, Blocks.f_50618_),
                target(4, 1, 11, Blocks.f_50618_), target(8, 1, 11, Blocks.f_50618_)));
        clicks.put("graham", clicks(100, Items.f_42517_, true, false, target(-13, 1, 5, Blocks.f_50624_)));
        clicks.put("kebab", clicks(100, Items.f_42585_, true, false,
                target(-1, 1, 10, Blocks.f_50623_), target(-1, 1, 10, Blocks.f_50623_),
                target(-1, 1, 10, Blocks.f_50623_)));
        clicks.put("match", clicks(140, null, false, true,
                target(1, 3, 13, Blocks.f_50701_),
                target(7, 3, 13, Blocks.f_50701_),
                target(4, 3, 13, Blocks.f_50701_)));
        clicks.put("skeleton", clicks(160, null, false, true,
                target(-3, 3, 13, Blocks.f_50453_),
                target(-2, 4, 13, Blocks.f_50453_),
                target(-1, 5, 13, Blocks.f_50453_)));
        return Map.copyOf(clicks);
    }

    /**
     * A name that appears in more than one table is listed once; in tick, a pose entry would win
     * over a special.
     */
    private static Set<String> buildConfiguredPaths() {
        LinkedHashSet<String> paths = new LinkedHashSet<>(POSES.keySet());
        paths.addAll(CLICK_SEQUENCES.keySet());
        paths.addAll(SPECIALS);
        return Set.copyOf(paths);
    }

    /**
     * Every pose gets the same minimumLookDot of 0.80.
     */
    private static Pose pose(
            BlockPos position,
            BlockPos lookAt,
            double radius,
            int requiredTicks,
            Item heldItem,
            boolean crouching,
            boolean emptyMainHand,
            boolean usingHeldItem,
            boolean motionless,
            boolean requiresPig,
            boolean underwater) {
        return new Pose(position, lookAt, radius, requiredTicks, heldItem, crouching,
                emptyMainHand, usingHeldItem, motionless, requiresPig, underwater, 0.80);
    }

    /**
     * The varargs order becomes the required click order, and List.of rejects null targets.
     */
    private static ClickSequence clicks(
            int windowTicks,
            Item heldItem,
            boolean crouching,
            boolean emptyMainHand,
            ClickTarget... targets) {
        return new ClickSequence(List.of(targets), windowTicks, heldItem, crouching, emptyMainHand);
    }

    private static ClickTarget target(int x, int y, int z, Block block) {
        return new ClickTarget(new BlockPos(x, y, z), block);
    }

    private PaintingSecretService() {
    }

    /**
     * position and lookAt are offsets from the session origin; requiredTicks is the dwell length
     * that updateDwell counts toward.
     */
    private record Pose(
            BlockPos position,
            BlockPos lookAt,
            double radius,
            int requiredTicks,
            Item heldItem,
            boolean crouching,
            boolean emptyMainHand,
            boolean usingHeldItem,
            boolean motionless,
            boolean requiresPig,
            boolean underwater,
            double minimumLookDot) {
    }

    /**
     * windowTicks is the maximum gap allowed between consecutive clicks.
     */
    private record ClickSequence(
            List<ClickTarget> targets,
            int windowTicks,
            Item heldItem,
            boolean crouching,
            boolean emptyMainHand) {
    }

    /**
     * The clicked position must equal origin plus offset, and the block state there must be of
     * this block.
     */
    private record ClickTarget(BlockPos offset, Block block) {
    }
}
