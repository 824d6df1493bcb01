/*
 * Runs a four-act stage quest inside a painting session and keeps all progress in the session's
 * journey-state tag, so the run can be restored after a reload. In act one, players carry
 * session-tagged props to target blocks; a bit mask records placements, while custody tracking and
 * barrel restocking keep every unplaced prop obtainable. Acts two and three announce cue sequences
 * that players must trigger in order before a tick deadline, by using station blocks or standing
 * on marks; mistakes and timeouts restart the sequence, and act three adds snowball hazards. The
 * finale plays timed applause beats and then completes the session. Scene entities carry the
 * session id, kind and index in persistent data, and onStart and onResume reconcile them to one
 * entity per identity.
 */
package io.github.rennelix.marypoppins.common.painting.journey.stage;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RedstoneLampBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Stage setpiece state machine: props, rehearsal, opening night and finale. */
public final class StageJourneyController implements PaintingJourneyController {
    /**
     * Phase values stored under PHASE and read back by phase(); each act hands off to the next
     * through beginRehearsal, beginOpeningNight and beginFinale.
     */
    private static final int ACT_SET = 1;
    private static final int ACT_REHEARSAL = 2;
    private static final int ACT_OPENING = 3;
    private static final int ACT_FINALE = 4;
    /**
     * Bit mask with one bit per prop, all set. With five props this is (1 << 5) - 1 = 31. It
     * assumes each prop's bit() is a distinct single bit below this width, or the equality check
     * in handlePropInteraction never fires.
     */
    private static final int ALL_PROPS = (1 << StageJourneyDefinition.PROPS.size()) - 1;

    /**
     * Keys inside session.journeyState(), which is the only place run progress lives.
     * PROP_CUSTODIAN_PREFIX plus a prop index holds the UUID of the last known holder of that
     * unplaced prop. DEADLINE, CLUE_UNTIL, NEXT_HAZARD and FINALE_STARTED are tick values compared
     * against now().
     */
    private static final String PHASE = "Phase";
    private static final String PROPS_MASK = "PropsMask";
    private static final String PROP_CUSTODIAN_PREFIX = "PropCustodian";
    private static final String REHEARSAL_ROUND = "RehearsalRound";
    private static final String OPENING_SCENE = "OpeningScene";
    private static final String CUE_INDEX = "CueIndex";
    private static final String DEADLINE = "CueDeadline";
    private static final String MISTAKES = "Mistakes";
    private static final String SCALE_PARTICIPANTS = "ScaleParticipants";
    private static final String CLUE_UNTIL = "ClueUntil";
    private static final String CLUE_CUE = "ClueCue";
    private static final String NEXT_HAZARD = "NextHazard";
    private static final String FINALE_STARTED = "FinaleStarted";
    private static final String FINALE_STEP = "FinaleStep";

    /**
     * Kind values written under the "MaryPoppinsStageKind" persistent key by tagEntity and
     * launchOpeningHazard. The 15 scenery displays are laid out by applyScenery as 5 columns by 3
     * rows.
     */
    private static final String KIND_PROP = "prop";
    private static final String KIND_SCENERY = "scenery";
    private static final String KIND_PERFORMER = "performer";
    private static final String KIND_HAZARD = "hazard";
    private static final int SCENERY_COUNT = 15;

    /**
     * Tool id compared in onToolkitUsed; any other tool is ignored.
     */
    private static final ResourceLocation MEASURING_TAPE =
            ResourceLocation.fromNamespaceAndPath("marypoppins", "measuring_tape");
    /**
     * Dust particle shown over the target block of each prop that has not been placed yet.
     */
    private static final DustParticleOptions GHOST_PARTICLE = new DustParticleOptions(new Vector3f(0.45f, 0.75f, 1.0f), 0.9f);
    /**
     * One row per rehearsal round. currentSequence trims each row to rehearsalLength(), so a solo
     * run (length 4) in round 0 expects BELL, LEFT_LIGHT, NOTE, BACKDROP.
     */
    private static final Cue[][] REHEARSAL_SEQUENCES = {
            { Cue.BELL, Cue.LEFT_LIGHT, Cue.NOTE, Cue.BACKDROP, Cue.RED_MARK, Cue.CURTAIN },
            { Cue.RIGHT_LIGHT, Cue.NOTE, Cue.BLUE_MARK, Cue.CURTAIN, Cue.BELL, Cue.BACKDROP },
            { Cue.GOLD_MARK, Cue.LEFT_LIGHT, Cue.BACKDROP, Cue.NOTE, Cue.RIGHT_LIGHT, Cue.CURTAIN }
    };
    /**
     * One row per opening scene. Rows are trimmed to openingLength(), so with 2 or 3 participants
     * (length 4), scene 1 expects RIGHT_LIGHT, BLUE_MARK, CURTAIN, NOTE.
     */
    private static final Cue[][] OPENING_SEQUENCES = {
            { Cue.BACKDROP, Cue.RED_MARK, Cue.BELL, Cue.LEFT_LIGHT, Cue.NOTE },
            { Cue.RIGHT_LIGHT, Cue.BLUE_MARK, Cue.CURTAIN, Cue.NOTE, Cue.BELL },
            { Cue.GOLD_MARK, Cue.LEFT_LIGHT, Cue.RIGHT_LIGHT, Cue.BELL, Cue.CURTAIN }
    };

    /**
     * The only field. All state goes through session.journeyState(), so separate controller
     * instances for the same session, such as the one made in reconcileSceneEntities, see and
     * change the same progress.
     */
    private final PaintingSession session;

    public StageJourneyController(PaintingSession session) { this.session = session; }
    @Override public PaintingSession session() { return session; }

    /**
     * Starts a fresh run at act one with every counter cleared, then spawns the scene entities and
     * stocks the barrels with tagged props.
     */
    @Override
    public void onStart(ServerLevel level) {
        CompoundTag state = state();
        state.m_128405_(PHASE, ACT_SET);
        state.m_128405_(PROPS_MASK, 0);
        state.m_128405_(REHEARSAL_ROUND, 0);
        state.m_128405_(OPENING_SCENE, 0);
        state.m_128405_(CUE_INDEX, 0);
        state.m_128405_(MISTAKES, 0);
        // A deadline and clue window of 0 are already in the past, and a clue cue of -1 matches no
        // Cue ordinal, so no timer or clue carries over from an earlier run.
        state.m_128356_(DEADLINE, 0L);
        state.m_128356_(CLUE_UNTIL, 0L);
        state.m_128405_(CLUE_CUE, -1);
        // Entities come first so the prop displays exist before restocking. changed() then marks
        // the sessions for saving.
        reconcileSceneEntities(level, session);
        ensureUnplacedPropsAvailable(level);
        changed(level);
    }

    /**
     * Rebuilds the world-side effects that are not stored in the tag: entities, scenery for the
     * current scene, and station levers reset to off. Then the current act picks up where it
     * stopped.
     */
    @Override
    public void onResume(ServerLevel level) {
        // A missing phase key means the run never started, so it begins at act one.
        if (!state().m_128441_(PHASE)) state().m_128405_(PHASE, ACT_SET);
        reconcileSceneEntities(level, session);
        applyScenery(level, currentScene());
        reconcileStations(level);
        if (phase() == ACT_SET) ensureUnplacedPropsAvailable(level);
        if (phase() == ACT_REHEARSAL || phase() == ACT_OPENING) {
            long now = now(level);
            // A deadline that passed while the session was unloaded counts as a timeout, with a
            // mistake and a fresh deadline. Otherwise the sequence is only announced again.
            if (deadline() <= now) resetCurrentSequence(level, true); else announceCurrentSequence(level);
        } else if (phase() == ACT_FINALE) {
            // resumeFinale can complete the session at once if the finale's 60 ticks have already
            // passed.
            resumeFinale(level);
        }
        changed(level);
    }

    /**
     * Greets a joining player with the message for the current act. The default branch covers act
     * one and any phase value outside 2 to 4.
     */
    @Override
    public void onPlayerEntered(ServerLevel level, ServerPlayer player) {
        String key = switch (phase()) {
            case ACT_REHEARSAL -> "message.marypoppins.journey.stage.act2";
            case ACT_OPENING -> "message.marypoppins.journey.stage.act3";
            case ACT_FINALE -> "message.marypoppins.journey.stage.finale";
            default -> "message.marypoppins.journey.stage.act1";
        };
        player.m_5661_(Component.m_237115_(key), false);
        // A late joiner during a cue act also gets the cue that is expected next. In act one,
        // barrels are restocked in case a prop went missing.
        if (phase() == ACT_REHEARSAL || phase() == ACT_OPENING) sendNextCue(player);
        if (phase() == ACT_SET) ensureUnplacedPropsAvailable(level);
    }

    /**
     * Only matters in act one. Each unplaced prop the leaving player still holds is recorded under
     * its custody key with their UUID. ensureUnplacedPropsAvailable then treats the prop as held
     * by an offline participant and does not place a duplicate in its barrel.
     */
    @Override
    public void onPlayerDisconnected(ServerLevel level, ServerPlayer player) {
        if (phase() != ACT_SET) return;
        boolean changed = false;
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            if ((propsMask() & prop.bit()) != 0) continue;
            if (playerHasTaggedProp(player, prop.item())) {
                state().m_128362_(propCustodianKey(prop), player.m_20148_());
                changed = true;
            }
        }
        if (changed) changed(level);
    }

    /**
     * The ignored parameter is the same session this controller already holds. FAIL blocks
     * interaction once the run is completed or in the finale. In act one every click goes to prop
     * handling.
     */
    @Override
    public InteractionResult onBlockInteract(ServerLevel level, ServerPlayer player, PaintingSession ignored, BlockPos position, ItemStack heldStack) {
        if (session.state() == PaintingSession.State.COMPLETED || phase() == ACT_FINALE) return InteractionResult.FAIL;
        if (phase() == ACT_SET) return handlePropInteraction(level, player, position, heldStack);
        // Clicks on blocks that are not cue stations return PASS, so those blocks keep their
        // normal behaviour.
        Cue station = Cue.at(position, session.origin());
        if (station == null) return InteractionResult.PASS;
        // Marks cannot be clicked. They only count when tick finds a participant standing on them.
        if (station.isMark()) return InteractionResult.FAIL;
        acceptCue(level, player, station);
        return InteractionResult.SUCCESS;
    }

    /**
     * The measuring tape gives a clue during the two cue acts. It stores the expected cue's
     * ordinal and opens an 80-tick window (4 seconds at 20 ticks per second). While the window is
     * open, showExpectedCue emits stronger particles and acceptCue repeats the next cue's name.
     */
    @Override
    public void onToolkitUsed(ServerLevel level, ServerPlayer player, PaintingSession ignored, ResourceLocation toolId) {
        if (!MEASURING_TAPE.equals(toolId) || (phase() != ACT_REHEARSAL && phase() != ACT_OPENING)) return;
        Cue cue = expectedCue();
        if (cue == null) return;
        state().m_128405_(CLUE_CUE, cue.ordinal());
        state().m_128356_(CLUE_UNTIL, now(level) + 80L);
        changed(level);
        player.m_5661_(Component.m_237110_("message.marypoppins.journey.stage.clue", Component.m_237115_(cue.key)), true);
        level.m_8767_(ParticleTypes.f_123810_,
                cue.position(session.origin()).m_123341_() + 0.5,
                cue.position(session.origin()).m_123342_() + 0.7,
                cue.position(session.origin()).m_123343_() + 0.5,
                18, 0.35, 0.35, 0.35, 0.025);
    }

    /**
     * The driver for every act. Game-time modulo checks spread the work out: custody every 5
     * ticks, markers every 10, restocking every 100. Acts one and four return early.
     */
    @Override
    public void tick(ServerLevel level) {
        if (session.state() == PaintingSession.State.COMPLETED) return;
        long now = now(level);
        if (phase() == ACT_SET) {
            if (now % 5L == 0L) trackOnlinePropCustody(level);
            if (now % 10L == 0L) showPropMarkers(level);
            if (now % 100L == 0L) ensureUnplacedPropsAvailable(level);
            return;
        }
        if (phase() == ACT_FINALE) {
            tickFinale(level, now);
            return;
        }

        // The umbrella updraft runs in both cue acts, before the deadline check, so it still
        // applies on a tick that times out.
        applyUmbrellaUpdraft(level);
        // Reaching the deadline resets the sequence and counts a mistake. Nothing else runs on
        // that tick.
        if (now >= deadline()) {
            resetCurrentSequence(level, true);
            return;
        }
        Cue expected = expectedCue();
        // Marks are checked every other tick. Only the expected mark is checked, and the first
        // online participant in UUID order standing on it gets the credit.
        if (expected != null && expected.isMark() && now % 2L == 0L) {
            ServerPlayer standing = participantStandingOn(level, expected.position(session.origin()));
            if (standing != null) acceptCue(level, standing, expected);
        }
        if (now % 10L == 0L) showExpectedCue(level, expected, now);
        // Hazards exist only in opening night: one is launched once NEXT_HAZARD is reached, and
        // arrivals are resolved every tick.
        if (phase() == ACT_OPENING && now >= state().m_128454_(NEXT_HAZARD)) launchOpeningHazard(level, now);
        if (phase() == ACT_OPENING) resolveOpeningHazards(level);
    }

    /**
     * Leaves the stage with the curtain closed and the lights lit.
     */
    @Override
    public void onCompleted(ServerLevel level) {
        closeCurtain(level);
        setStageLights(level, true);
    }

    /**
     * Discards every entity in the scene box tagged with this session's id, including any hazard
     * snowball still in flight. Then each entered player who is online is passed to
     * QuestItemUtil.removeAll.
     */
    @Override
    public void onCleanup(ServerLevel level) {
        AABB bounds = sceneBounds();
        for (Entity entity : level.m_6249_((Entity) null, bounds, this::belongsToSession)) entity.m_146870_();
        for (UUID id : session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) QuestItemUtil.removeAll(player, session.id());
        }
    }

    /**
     * Checks run in order: the block must be a prop target (otherwise PASS), the prop must not be
     * placed yet, the held stack must be tagged for this session, and it must be that prop's item.
     * Each failure sends the player a reason.
     */
    private InteractionResult handlePropInteraction(ServerLevel level, ServerPlayer player, BlockPos position, ItemStack heldStack) {
        StageJourneyDefinition.Prop target = StageJourneyDefinition.PROPS.stream()
                .filter(prop -> prop.target(session.origin()).equals(position)).findFirst().orElse(null);
        if (target == null) return InteractionResult.PASS;
        if ((propsMask() & target.bit()) != 0) {
            player.m_5661_(Component.m_237115_("message.marypoppins.journey.stage.prop.already"), true);
            return InteractionResult.FAIL;
        }
        if (!QuestItemUtil.belongsTo(heldStack, session.id())) {
            player.m_5661_(Component.m_237115_("message.marypoppins.journey.stage.prop.quest_item"), true);
            return InteractionResult.FAIL;
        }
        if (!heldStack.m_150930_(target.item())) {
            player.m_5661_(Component.m_237110_(
                    "message.marypoppins.journey.stage.prop.wrong", Component.m_237115_(target.nameKey())), true);
            return InteractionResult.FAIL;
        }
        // One item is used up unless the player's ability flag is set.
        if (!player.m_150110_().f_35937_) heldStack.m_41774_(1);
        int mask = propsMask() | target.bit();
        state().m_128405_(PROPS_MASK, mask);
        // A placed prop no longer needs custody tracking, so its key is dropped.
        state().m_128473_(propCustodianKey(target));
        movePropDisplay(level, target, true);
        level.m_8767_(ParticleTypes.f_123748_,
                position.m_123341_() + 0.5, position.m_123342_() + 1.0, position.m_123343_() + 0.5,
                14, 0.45, 0.45, 0.45, 0.04);
        level.m_5594_(null, position, SoundEvents.f_12013_, SoundSource.BLOCKS, 0.9f, 1.1f);
        // Progress is the number of set bits: a mask of 0b10110 reports 3 of PROPS.size().
        broadcast(level, Component.m_237110_("message.marypoppins.journey.stage.prop.progress",
                Integer.bitCount(mask), StageJourneyDefinition.PROPS.size()));
        changed(level);
        // Runs after changed(), so the placement is recorded before the phase switch saves again.
        if (mask == ALL_PROPS) beginRehearsal(level);
        return InteractionResult.SUCCESS;
    }

    /**
     * Moves to act two. The participant count is fixed here and the first round gets 1200 ticks
     * (60 seconds).
     */
    private void beginRehearsal(ServerLevel level) {
        state().m_128405_(PHASE, ACT_REHEARSAL);
        state().m_128405_(REHEARSAL_ROUND, 0);
        state().m_128405_(CUE_INDEX, 0);
        // The entered count at this moment, at least 1, scales rounds, sequence lengths and hazard
        // cadence for the rest of the run. Players who join later do not change it.
        state().m_128405_(SCALE_PARTICIPANTS, Math.max(1, session.entered().size()));
        state().m_128356_(DEADLINE, now(level) + 20L * 60L);
        // Props are no longer needed once all are placed, so the tagged copies are taken from
        // players, barrels and loose items before the curtain opens.
        removeQuestItems(level);
        openCurtain(level);
        broadcast(level, Component.m_237115_("message.marypoppins.journey.stage.act2"));
        announceCurrentSequence(level);
        changed(level);
    }

    /**
     * Moves to act three at scene 0, with a 1500-tick deadline and the first hazard one cadence
     * from now.
     */
    private void beginOpeningNight(ServerLevel level) {
        state().m_128405_(PHASE, ACT_OPENING);
        state().m_128405_(OPENING_SCENE, 0);
        state().m_128405_(CUE_INDEX, 0);
        state().m_128356_(DEADLINE, now(level) + 25L * 60L);
        state().m_128356_(NEXT_HAZARD, now(level) + hazardCadence());
        applyScenery(level, 0);
        broadcast(level, Component.m_237115_("message.marypoppins.journey.stage.act3"));
        broadcast(level, Component.m_237115_("message.marypoppins.journey.stage.scene.forest"));
        announceCurrentSequence(level);
        changed(level);
    }

    /**
     * Checks a triggered station or mark against the expected cue. With no expected cue (outside
     * the cue acts) nothing happens.
     */
    private void acceptCue(ServerLevel level, ServerPlayer player, Cue actual) {
        Cue expected = expectedCue();
        if (expected == null) return;
        if (actual != expected) {
            state().m_128405_(MISTAKES, state().m_128451_(MISTAKES) + 1);
            state().m_128405_(CUE_INDEX, 0);
            // A wrong cue takes 100 ticks off the deadline but always leaves at least 200. With
            // now 1000 and deadline 1500 the deadline becomes max(1200, 1400) = 1400; with
            // deadline 1250 it becomes max(1200, 1150) = 1200.
            state().m_128356_(DEADLINE, Math.max(now(level) + 200L, deadline() - 100L));
            changed(level);
            level.m_5594_(null, actual.position(session.origin()), SoundEvents.f_12209_.m_203334_(), SoundSource.BLOCKS, 0.8f, 0.55f);
            broadcast(level, Component.m_237110_("message.marypoppins.journey.stage.cue.wrong", player.m_5446_()));
            announceCurrentSequence(level);
            return;
        }
        // A correct cue advances the index. When the index reaches the sequence length, the round
        // or scene ends, depending on the phase.
        int next = state().m_128451_(CUE_INDEX) + 1;
        state().m_128405_(CUE_INDEX, next);
        animateStation(level, actual);
        changed(level);
        if (next < currentSequence().size()) {
            Cue upcoming = expectedCue();
            // Reports cues done so far out of the total, for example 2 of 5. If the clue window is
            // still open, the player also sees the name of the upcoming cue.
            player.m_5661_(Component.m_237110_("message.marypoppins.journey.stage.cue.correct", next, currentSequence().size()), true);
            if (state().m_128454_(CLUE_UNTIL) >= now(level) && upcoming != null) {
                player.m_5661_(Component.m_237110_("message.marypoppins.journey.stage.clue", Component.m_237115_(upcoming.key)), true);
            }
        } else if (phase() == ACT_REHEARSAL) {
            finishRehearsalRound(level);
        } else {
            finishOpeningScene(level);
        }
    }

    /**
     * The round-complete message is sent before the check, so the last round is announced too.
     * Solo runs need 2 rounds, larger groups 3.
     */
    private void finishRehearsalRound(ServerLevel level) {
        int nextRound = state().m_128451_(REHEARSAL_ROUND) + 1;
        broadcast(level, Component.m_237110_("message.marypoppins.journey.stage.rehearsal.round_complete", nextRound, rehearsalRounds()));
        // After the last rounds the run moves to opening night, which sets its own counters.
        if (nextRound >= rehearsalRounds()) {
            beginOpeningNight(level);
            return;
        }
        state().m_128405_(REHEARSAL_ROUND, nextRound);
        state().m_128405_(CUE_INDEX, 0);
        state().m_128356_(DEADLINE, now(level) + 20L * 60L);
        announceCurrentSequence(level);
        changed(level);
    }

    /**
     * Scenes 0, 1 and 2 are played in turn; finishing scene 2 starts the finale. Each new scene
     * gets a fresh deadline, a hazard reset, new scenery and a scene message.
     */
    private void finishOpeningScene(ServerLevel level) {
        int nextScene = state().m_128451_(OPENING_SCENE) + 1;
        if (nextScene >= OPENING_SEQUENCES.length) {
            beginFinale(level);
            return;
        }
        state().m_128405_(OPENING_SCENE, nextScene);
        state().m_128405_(CUE_INDEX, 0);
        state().m_128356_(DEADLINE, now(level) + 25L * 60L);
        state().m_128356_(NEXT_HAZARD, now(level) + hazardCadence());
        applyScenery(level, nextScene);
        // Only scenes 1 and 2 reach this line, so anything other than 1 here is scene 2.
        String sceneKey = nextScene == 1 ? "message.marypoppins.journey.stage.scene.rooftop" : "message.marypoppins.journey.stage.scene.finale";
        broadcast(level, Component.m_237115_(sceneKey));
        announceCurrentSequence(level);
        changed(level);
    }

    /**
     * The start tick and the count of beats played are stored, so a reload continues the finale
     * instead of starting it over.
     */
    private void beginFinale(ServerLevel level) {
        long now = now(level);
        state().m_128405_(PHASE, ACT_FINALE);
        state().m_128356_(FINALE_STARTED, now);
        state().m_128405_(FINALE_STEP, 0);
        closeCurtain(level);
        setStageLights(level, true);
        broadcast(level, Component.m_237115_("message.marypoppins.journey.stage.finale"));
        changed(level);
    }

    /**
     * Up to five beats, one every 10 ticks: targetStep is elapsed / 10 + 1, capped at 5. Elapsed 0
     * plays beat 0 at once; elapsed 25 gives a target of 3. The loop catches up on missed beats
     * and saves the step after each one, so no beat plays twice.
     */
    private void tickFinale(ServerLevel level, long now) {
        long elapsed = now - state().m_128454_(FINALE_STARTED);
        int targetStep = elapsed >= 50L ? 5 : (int) (elapsed / 10L) + 1;
        int step = state().m_128451_(FINALE_STEP);
        while (step < targetStep && step < 5) {
            playApplauseBeat(level, step);
            step++;
            state().m_128405_(FINALE_STEP, step);
            changed(level);
        }
        // The session completes 60 ticks after the finale started.
        if (elapsed >= 60L) PaintingSessionService.complete(level.m_7654_(), session);
    }

    /**
     * Puts the curtain and lights back. It does not replay beats, because tickFinale continues
     * from the stored FINALE_STEP.
     */
    private void resumeFinale(ServerLevel level) {
        closeCurtain(level);
        setStageLights(level, true);
        // If no start tick was stored, the finale's timer starts now.
        if (!state().m_128441_(FINALE_STARTED)) state().m_128356_(FINALE_STARTED, now(level));
        if (now(level) - state().m_128454_(FINALE_STARTED) >= 60L) PaintingSessionService.complete(level.m_7654_(), session);
    }

    /**
     * Beats alternate between two sounds on even and odd steps and rise in pitch: step 0 plays at
     * 1.15, step 4 at 1.35. They play one block up and 15 blocks along z from the origin.
     */
    private void playApplauseBeat(ServerLevel level, int step) {
        BlockPos centre = session.origin().m_7918_(0, 1, 15);
        level.m_5594_(null, centre, step % 2 == 0 ? SoundEvents.f_11928_ : SoundEvents.f_11934_,
                SoundSource.BLOCKS, 0.65f, 1.15f + step * 0.05f);
        level.m_5594_(null, centre, SoundEvents.f_12314_, SoundSource.BLOCKS, 0.45f, 0.85f + step * 0.04f);
        level.m_8767_(ParticleTypes.f_123815_, centre.m_123341_() + 0.5, centre.m_123342_() + 4.0,
                centre.m_123343_() + 0.5, 18, 8.0, 3.0, 5.0, 0.04);
    }

    /**
     * Every call counts a mistake. The new deadline is the full reset time: 1200 ticks in opening
     * night, 900 in rehearsal. These are shorter than the 1500 and 1200 given when an act or round
     * begins. timedOut only controls the timeout message.
     */
    private void resetCurrentSequence(ServerLevel level, boolean timedOut) {
        state().m_128405_(CUE_INDEX, 0);
        state().m_128405_(MISTAKES, state().m_128451_(MISTAKES) + 1);
        state().m_128356_(DEADLINE, now(level) + (phase() == ACT_OPENING ? 60L * 20L : 45L * 20L));
        if (timedOut) broadcast(level, Component.m_237115_("message.marypoppins.journey.stage.cue.timeout"));
        announceCurrentSequence(level);
        changed(level);
    }

    /**
     * The heading numbers the round or scene from 1, and each cue is listed from 1 in order.
     * Outside the cue acts the sequence is empty and nothing is sent.
     */
    private void announceCurrentSequence(ServerLevel level) {
        List<Cue> sequence = currentSequence();
        if (sequence.isEmpty()) return;
        broadcast(level, Component.m_237110_("message.marypoppins.journey.stage.sequence.heading",
                phase() == ACT_REHEARSAL ? state().m_128451_(REHEARSAL_ROUND) + 1 : state().m_128451_(OPENING_SCENE) + 1));
        for (int i = 0; i < sequence.size(); i++) {
            broadcast(level, Component.m_237110_("message.marypoppins.journey.stage.sequence.cue", i + 1, Component.m_237115_(sequence.get(i).key)));
        }
    }

    private void sendNextCue(ServerPlayer player) {
        Cue cue = expectedCue();
        if (cue != null) player.m_5661_(Component.m_237110_("message.marypoppins.journey.stage.next_cue", Component.m_237115_(cue.key)), true);
    }

    /**
     * Marks only the targets of props not yet placed, so the markers vanish one by one as props go
     * in.
     */
    private void showPropMarkers(ServerLevel level) {
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            if ((propsMask() & prop.bit()) != 0) continue;
            BlockPos position = prop.target(session.origin());
            level.m_8767_(GHOST_PARTICLE, position.m_123341_() + 0.5, position.m_123342_() + 1.1, position.m_123343_() + 0.5,
                    3, 0.25, 0.3, 0.25, 0.0);
        }
    }

    /**
     * The stronger particle burst shows only while the clue window is open and the stored clue is
     * for the cue expected now. A clue for a cue already passed stops showing.
     */
    private void showExpectedCue(ServerLevel level, Cue expected, long now) {
        if (expected == null) return;
        BlockPos position = expected.position(session.origin());
        boolean clueActive = state().m_128454_(CLUE_UNTIL) >= now && state().m_128451_(CLUE_CUE) == expected.ordinal();
        level.m_8767_(clueActive ? ParticleTypes.f_123810_ : ParticleTypes.f_123809_,
                position.m_123341_() + 0.5, position.m_123342_() + 0.8, position.m_123343_() + 0.5,
                clueActive ? 5 : 1, 0.25, 0.25, 0.25, 0.01);
    }

    /**
     * Pitch rises with the cue's ordinal, and BELL uses its own sound. Light cues turn the lights
     * on (nothing here turns them off). Backdrop re-applies scenery only in opening night, and
     * curtain refills the curtain's edge columns.
     */
    private void animateStation(ServerLevel level, Cue cue) {
        BlockPos position = cue.position(session.origin());
        level.m_8767_(ParticleTypes.f_123758_, position.m_123341_() + 0.5, position.m_123342_() + 0.8, position.m_123343_() + 0.5, 8, 0.25, 0.3, 0.25, 0.1);
        level.m_5594_(null, position, cue == Cue.BELL ? SoundEvents.f_11699_ : SoundEvents.f_12216_.m_203334_(),
                SoundSource.BLOCKS, 0.9f, 0.9f + cue.ordinal() * 0.04f);
        if (cue == Cue.LEFT_LIGHT || cue == Cue.RIGHT_LIGHT) setStageLights(level, true);
        else if (cue == Cue.BACKDROP && phase() == ACT_OPENING) applyScenery(level, currentScene());
        else if (cue == Cue.CURTAIN) pulseCurtain(level);
    }

    /**
     * Picks the target by (scene + mistakes) mod the number of online participants, using the
     * UUID-sorted list. With 3 players, scene 1 and 4 mistakes, index 2 is chosen, so mistakes
     * rotate who is targeted.
     */
    private void launchOpeningHazard(ServerLevel level, long now) {
        List<ServerPlayer> players = onlineParticipants(level);
        if (players.isEmpty()) return;
        int scene = state().m_128451_(OPENING_SCENE);
        int mistakes = state().m_128451_(MISTAKES);
        ServerPlayer target = players.get(Math.floorMod(scene + mistakes, players.size()));
        // Even scenes launch from 18 blocks on one side, odd scenes from 18 on the other, 4.5 up
        // and 18 along z from the origin.
        Vec3 source = new Vec3(session.origin().m_123341_() + (scene % 2 == 0 ? -18.0 : 18.0),
                session.origin().m_123342_() + 4.5, session.origin().m_123343_() + 18.0);
        Snowball snowball = new Snowball(level, source.f_82479_, source.f_82480_, source.f_82481_);
        // The hazard tag lets resolveOpeningHazards find the snowball and lets onCleanup discard
        // it. No index is set.
        snowball.getPersistentData().m_128362_("MaryPoppinsStageSession", session.id());
        snowball.getPersistentData().m_128359_("MaryPoppinsStageKind", KIND_HAZARD);
        // Aims at the target's eye position at speed 0.72.
        Vec3 motion = target.m_146892_().m_82546_(source).m_82541_().m_82490_(0.72);
        snowball.m_20256_(motion);
        level.m_7967_(snowball);
        // A 120-tick effect at amplifier 0, chosen by scene parity, then the next hazard is
        // scheduled one cadence later.
        target.m_7292_(new MobEffectInstance(scene % 2 == 0 ? MobEffects.f_19597_ : MobEffects.f_19613_, 120, 0));
        target.m_5661_(Component.m_237115_("message.marypoppins.journey.stage.stage_fright"), true);
        state().m_128356_(NEXT_HAZARD, now + hazardCadence());
        changed(level);
    }

    /**
     * A tagged snowball counts as having reached the stage once its z is at or below origin z +
     * 8.5. It was launched from z + 18.
     */
    private void resolveOpeningHazards(ServerLevel level) {
        double stageThreshold = session.origin().m_123343_() + 8.5;
        List<Snowball> arrivals = level.m_6443_(Snowball.class, sceneBounds(),
                arrival -> hasEntityKind(arrival, KIND_HAZARD) && arrival.m_20189_() <= stageThreshold);
        if (arrivals.isEmpty()) return;
        // All snowballs that arrived on the same tick are removed and count as one mistake. The
        // sequence restarts, and the deadline loses 60 ticks but keeps at least 200.
        for (Snowball snowball : arrivals) snowball.m_146870_();
        state().m_128405_(CUE_INDEX, 0);
        state().m_128405_(MISTAKES, state().m_128451_(MISTAKES) + 1);
        state().m_128356_(DEADLINE, Math.max(now(level) + 200L, deadline() - 60L));
        broadcast(level, Component.m_237115_("message.marypoppins.journey.stage.hazard.interrupted"));
        level.m_5594_(null, session.origin().m_7918_(0, 1, 4), SoundEvents.f_11983_, SoundSource.BLOCKS, 0.7f, 1.25f);
        announceCurrentSequence(level);
        changed(level);
    }

    /**
     * Decides for each prop, in order: placed means drop custody; a tagged copy in any barrel or
     * loose on the ground means drop custody; an online participant holding it becomes its
     * custodian; a recorded custodian who entered and is now offline keeps the claim. Only after
     * all that is a new tagged copy put in the prop's barrel.
     */
    private void ensureUnplacedPropsAvailable(ServerLevel level) {
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            String custodyKey = propCustodianKey(prop);
            if ((propsMask() & prop.bit()) != 0) {
                state().m_128473_(custodyKey);
                continue;
            }
            if (propExistsOutsidePlayers(level, prop.item())) {
                state().m_128473_(custodyKey);
                continue;
            }

            ServerPlayer onlineCustodian = findOnlineCustodian(level, prop.item());
            if (onlineCustodian != null) {
                state().m_128362_(custodyKey, onlineCustodian.m_20148_());
                continue;
            }
            // A recorded custodian who is online but no longer holds the prop, or who never
            // entered, loses the claim, and the prop is restocked.
            if (state().m_128403_(custodyKey)) {
                UUID custodianId = state().m_128342_(custodyKey);
                boolean heldByOfflineParticipant = session.entered().contains(custodianId)
                        && level.m_7654_().m_6846_().m_11259_(custodianId) == null;
                if (heldByOfflineParticipant) continue;
                state().m_128473_(custodyKey);
            }

            BlockEntity entity = level.m_7702_(prop.barrel(session.origin()));
            if (entity instanceof Container container) {
                // A full barrel, or a block entity that is not a container, means no copy is
                // placed this time; the 100-tick retry in tick tries again.
                int slot = firstEmptySlot(container);
                if (slot >= 0) {
                    container.m_6836_(slot, QuestItemUtil.tag(new ItemStack(prop.item()), session.id()));
                    entity.m_6596_();
                }
            }
        }
        // Called every time, even when nothing changed.
        changed(level);
    }

    /**
     * Looks in every prop's barrel, not only this prop's barrel, and at item entities within the
     * scene box grown by 32 blocks in each direction.
     */
    private boolean propExistsOutsidePlayers(ServerLevel level, Item item) {
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            BlockEntity blockEntity = level.m_7702_(prop.barrel(session.origin()));
            if (blockEntity instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    ItemStack stack = container.m_8020_(slot);
                    if (stack.m_150930_(item) && QuestItemUtil.belongsTo(stack, session.id())) return true;
                }
            }
        }
        return !level.m_6443_(ItemEntity.class, sceneBounds().m_82400_(32.0),
                entity -> entity.m_32055_().m_150930_(item) && QuestItemUtil.belongsTo(entity.m_32055_(), session.id())).isEmpty();
    }

    /**
     * Returns the first holder in UUID order among online participants, or null.
     */
    private ServerPlayer findOnlineCustodian(ServerLevel level, Item item) {
        for (ServerPlayer player : onlineParticipants(level)) {
            if (playerHasTaggedProp(player, item)) return player;
        }
        return null;
    }

    /**
     * Looks for a stack of the item tagged for this session in three player inventory lists, in
     * the open menu's carried stack and its slots, and finally in the Mary capability's bag. A
     * player without that capability falls back to false.
     */
    private boolean playerHasTaggedProp(ServerPlayer player, Item item) {
        if (hasTaggedItem(player.m_150109_().f_35974_, item)
                || hasTaggedItem(player.m_150109_().f_35976_, item)
                || hasTaggedItem(player.m_150109_().f_35975_, item)
                || (player.f_36096_.m_142621_().m_150930_(item)
                && QuestItemUtil.belongsTo(player.f_36096_.m_142621_(), session.id()))
                || player.f_36096_.f_38839_.stream().anyMatch(slot -> slot.m_7993_().m_150930_(item)
                && QuestItemUtil.belongsTo(slot.m_7993_(), session.id()))) {
            return true;
        }
        return player.getCapability(MaryCapabilities.MARY).map(data -> {
            for (int slot = 0; slot < data.bag().getSlots(); slot++) {
                ItemStack stack = data.bag().getStackInSlot(slot);
                if (stack.m_150930_(item) && QuestItemUtil.belongsTo(stack, session.id())) return true;
            }
            return false;
        }).orElse(false);
    }

    /**
     * Records the current online holder of each unplaced prop. It only writes and saves when the
     * holder differs from the stored one.
     */
    private void trackOnlinePropCustody(ServerLevel level) {
        boolean updated = false;
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            if ((propsMask() & prop.bit()) != 0) continue;
            ServerPlayer custodian = findOnlineCustodian(level, prop.item());
            if (custodian == null) continue;
            String key = propCustodianKey(prop);
            if (state().m_128403_(key) && custodian.m_20148_().equals(state().m_128342_(key))) continue;
            state().m_128362_(key, custodian.m_20148_());
            updated = true;
        }
        if (updated) changed(level);
    }

    private boolean hasTaggedItem(List<ItemStack> stacks, Item item) {
        return stacks.stream().anyMatch(stack -> stack.m_150930_(item)
                && QuestItemUtil.belongsTo(stack, session.id()));
    }

    /**
     * For example, prop index 2 gives "PropCustodian2".
     */
    private static String propCustodianKey(StageJourneyDefinition.Prop prop) {
        return PROP_CUSTODIAN_PREFIX + prop.index();
    }

    /**
     * Returns -1 when every slot is filled.
     */
    private static int firstEmptySlot(Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (container.m_8020_(slot).m_41619_()) return slot;
        }
        return -1;
    }

    /**
     * Quest items are removed from online entered players, from every prop barrel slot tagged for
     * this session, and from loose item entities inside the scene box (not grown).
     */
    private void removeQuestItems(ServerLevel level) {
        for (UUID id : session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) QuestItemUtil.removeAll(player, session.id());
        }
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            BlockEntity blockEntity = level.m_7702_(prop.barrel(session.origin()));
            if (blockEntity instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    if (QuestItemUtil.belongsTo(container.m_8020_(slot), session.id())) {
                        container.m_6836_(slot, ItemStack.f_41583_);
                    }
                }
                blockEntity.m_6596_();
            }
        }
        for (ItemEntity entity : level.m_6443_(ItemEntity.class, sceneBounds(),
                itemEntity -> QuestItemUtil.belongsTo(itemEntity.m_32055_(), session.id()))) {
            entity.m_146870_();
        }
    }

    /**
     * Sets the four lever stations back to the off state of StageJourneyDefinition.floorLever.
     */
    private void reconcileStations(ServerLevel level) {
        StageJourneyDefinition.set(level, StageJourneyDefinition.BACKDROP.m_121955_(session.origin()), StageJourneyDefinition.floorLever(false));
        StageJourneyDefinition.set(level, StageJourneyDefinition.CURTAIN.m_121955_(session.origin()), StageJourneyDefinition.floorLever(false));
        StageJourneyDefinition.set(level, StageJourneyDefinition.LEFT_LIGHT.m_121955_(session.origin()), StageJourneyDefinition.floorLever(false));
        StageJourneyDefinition.set(level, StageJourneyDefinition.RIGHT_LIGHT.m_121955_(session.origin()), StageJourneyDefinition.floorLever(false));
    }

    /**
     * Makes sure the scene has exactly one prop display per prop, 15 scenery displays and 3
     * performers, and spawns any that are missing. It builds a throwaway controller over the same
     * session to reuse the private helpers; because state lives in the session, it reads the live
     * props mask and scene.
     */
    static void reconcileSceneEntities(ServerLevel level, PaintingSession session) {
        StageJourneyController controller = new StageJourneyController(session);
        for (StageJourneyDefinition.Prop prop : StageJourneyDefinition.PROPS) {
            Display.ItemDisplay display = controller.findSingleItemDisplay(level, KIND_PROP, prop.index());
            if (display == null) {
                display = EntityType.f_268643_.m_20615_(level);
                // Entity creation can return null; that identity is skipped until the next
                // reconcile.
                if (display == null) continue;
                controller.tagEntity(display, KIND_PROP, prop.index());
                display.m_141942_(0).m_142104_(new ItemStack(prop.item()));
                display.m_20331_(true);
                level.m_7967_(display);
            }
            // Existing displays are moved too, so a placed prop shows on its target and an
            // unplaced one floats above it.
            controller.positionPropDisplay(display, prop, (controller.propsMask() & prop.bit()) != 0);
        }

        for (int index = 0; index < SCENERY_COUNT; index++) {
            Display.BlockDisplay display = controller.findSingleBlockDisplay(level, KIND_SCENERY, index);
            if (display == null) {
                display = EntityType.f_268573_.m_20615_(level);
                if (display == null) continue;
                controller.tagEntity(display, KIND_SCENERY, index);
                display.m_20331_(true);
                // A first position only; applyScenery at the end moves every scenery display into
                // its grid slot.
                display.m_6034_(session.origin().m_123341_(), session.origin().m_123342_() + 2.0, session.origin().m_123343_() + 7.0);
                level.m_7967_(display);
            }
        }

        for (int index = 0; index < 3; index++) {
            ArmorStand performer = controller.findSinglePerformer(level, index);
            if (performer == null) {
                // Performers stand at x -18, 0 and 18 from the origin and 4 blocks back in z.
                // Their equipment depends on the index.
                BlockPos position = session.origin().m_7918_(-18 + index * 18, 0, -4);
                performer = new ArmorStand(level, position.m_123341_() + 0.5, position.m_123342_(), position.m_123343_() + 0.5);
                controller.tagEntity(performer, KIND_PERFORMER, index);
                performer.m_20331_(true);
                performer.m_31678_(true);
                performer.m_31675_(true);
                performer.m_8061_(EquipmentSlot.HEAD, new ItemStack(index == 0 ? Items.f_42047_ : index == 1 ? Items.f_42407_ : Items.f_42464_));
                performer.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(index == 0 ? Items.f_42398_ : index == 1 ? Items.f_42402_ : Items.f_42516_));
                performer.m_6593_(Component.m_237115_("entity.marypoppins.stage_understudy"));
                performer.m_20340_(true);
                // The equipment lock is applied again to performers that already exist, not only
                // to new ones.
                lockPerformerEquipment(performer);
                level.m_7967_(performer);
            } else {
                lockPerformerEquipment(performer);
            }
        }
        controller.applyScenery(level, controller.currentScene());
    }

    private void movePropDisplay(ServerLevel level, StageJourneyDefinition.Prop prop, boolean placed) {
        Display.ItemDisplay display = findSingleItemDisplay(level, KIND_PROP, prop.index());
        if (display != null) positionPropDisplay(display, prop, placed);
    }

    /**
     * A placed prop sits 1.05 above its target, an unplaced one floats at 1.65. One flag is set
     * only while unplaced, and the rotation is 0 when placed, otherwise 25 degrees per index
     * (index 3 gives 75).
     */
    private void positionPropDisplay(Display.ItemDisplay display, StageJourneyDefinition.Prop prop, boolean placed) {
        BlockPos position = prop.target(session.origin());
        double y = position.m_123342_() + (placed ? 1.05 : 1.65);
        display.m_6034_(position.m_123341_() + 0.5, y, position.m_123343_() + 0.5);
        display.m_146915_(!placed);
        display.m_146922_(placed ? 0.0f : 25.0f * prop.index());
    }

    /**
     * Lays out 15 displays as 5 columns by 3 rows; index 7 is column 2, row 1. Scene 0 picks one
     * block for the middle column and another for the rest. Scene 1 uses the first block when
     * (index + row) % 3 == 0; for index 7, (7 + 1) % 3 = 2, so the other block. Any scene from 2
     * up uses the last branch.
     */
    private void applyScenery(ServerLevel level, int scene) {
        for (int index = 0; index < SCENERY_COUNT; index++) {
            Display.BlockDisplay display = findSingleBlockDisplay(level, KIND_SCENERY, index);
            if (display == null) continue;
            int column = index % 5;
            int row = index / 5;
            BlockState blockState;
            if (scene == 0) {
                blockState = (column == 2 ? Blocks.f_49999_ : Blocks.f_50050_).m_49966_();
            } else if (scene == 1) {
                blockState = ((index + row) % 3 == 0 ? Blocks.f_152559_ : Blocks.f_50379_).m_49966_();
            } else {
                blockState = ((index + column) % 2 == 0 ? Blocks.f_50210_ : Blocks.f_50074_).m_49966_();
            }
            setBlockDisplayState(display, blockState);
            // x runs from origin - 5 to origin + 5 in steps of 2.5, and rows are 2.1 apart. In
            // scene 1, odd columns are raised one block. Each later scene moves the grid 0.08
            // toward smaller z.
            double x = session.origin().m_123341_() - 5.0 + column * 2.5;
            double y = session.origin().m_123342_() + 1.0 + row * 2.1 + (scene == 1 ? column % 2 : 0);
            double z = session.origin().m_123343_() + 7.35 - scene * 0.08;
            display.m_6034_(x, y, z);
        }
    }

    /**
     * Sets the displayed block by saving the entity to NBT, replacing "block_state" and loading it
     * back.
     */
    private static void setBlockDisplayState(Display.BlockDisplay display, BlockState state) {
        CompoundTag tag = display.m_20240_(new CompoundTag());
        tag.m_128365_("block_state", NbtUtils.m_129202_(state));
        display.m_20258_(tag);
    }

    /**
     * Fills a wall 31 wide (x -15 to 15) and 8 high at z + 8 with one block type.
     */
    private void closeCurtain(ServerLevel level) {
        for (int x = -15; x <= 15; x++) for (int y = 0; y <= 7; y++) {
            StageJourneyDefinition.set(level, session.origin().m_7918_(x, y, 8), Blocks.f_50108_.m_49966_());
        }
    }

    /**
     * Clears only x -12 to 12, so columns 13 to 15 on each side stay as curtain edges.
     */
    private void openCurtain(ServerLevel level) {
        for (int x = -12; x <= 12; x++) for (int y = 0; y <= 7; y++) {
            StageJourneyDefinition.set(level, session.origin().m_7918_(x, y, 8), Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * Places the curtain block again in columns -12 and 12 for the full height.
     */
    private void pulseCurtain(ServerLevel level) {
        for (int y = 0; y <= 7; y++) {
            StageJourneyDefinition.set(level, session.origin().m_7918_(-12, y, 8), Blocks.f_50108_.m_49966_());
            StageJourneyDefinition.set(level, session.origin().m_7918_(12, y, 8), Blocks.f_50108_.m_49966_());
        }
    }

    /**
     * Sets both overhead lamps at x ±8, y 10, z 3 to the given lit value, and sets the two light
     * station levers to match.
     */
    private void setStageLights(ServerLevel level, boolean lit) {
        BlockState lamp = Blocks.f_50261_.m_49966_().m_61124_(RedstoneLampBlock.f_55654_, lit);
        StageJourneyDefinition.set(level, session.origin().m_7918_(-8, 10, 3), lamp);
        StageJourneyDefinition.set(level, session.origin().m_7918_(8, 10, 3), lamp);
        StageJourneyDefinition.set(level, StageJourneyDefinition.LEFT_LIGHT.m_121955_(session.origin()), StageJourneyDefinition.floorLever(lit));
        StageJourneyDefinition.set(level, StageJourneyDefinition.RIGHT_LIGHT.m_121955_(session.origin()), StageJourneyDefinition.floorLever(lit));
    }

    /**
     * Lifts a participant who has the Mary role and is using the enchanted umbrella, while inside
     * a box around the stage: |x| ≤ 13.5 from the origin's block centre, y from -0.25 up to below
     * 7.25, z from -2.5 to 4.5. Vertical motion is raised to at least 0.24, two player fields are
     * reset, and particles appear every 6 of the player's ticks.
     */
    private void applyUmbrellaUpdraft(ServerLevel level) {
        BlockPos origin = session.origin();
        for (ServerPlayer player : onlineParticipants(level)) {
            if (!MaryRoleService.isMary(player) || !player.m_6117_() || !player.m_21211_().m_150930_(ModItems.ENCHANTED_UMBRELLA.get())) continue;
            double relativeX = player.m_20185_() - (origin.m_123341_() + 0.5);
            double relativeY = player.m_20186_() - origin.m_123342_();
            double relativeZ = player.m_20189_() - (origin.m_123343_() + 0.5);
            if (Math.abs(relativeX) > 13.5 || relativeY < -0.25 || relativeY >= 7.25
                    || relativeZ < -2.5 || relativeZ > 4.5) continue;
            Vec3 movement = player.m_20184_();
            player.m_20334_(movement.f_82479_, Math.max(0.24, movement.f_82480_), movement.f_82481_);
            player.f_19789_ = 0.0f;
            player.f_19864_ = true;
            if (player.f_19797_ % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                        4, 0.35, 0.05, 0.35, 0.025);
            }
        }
    }

    /**
     * Writes "Marker" and the "DisabledSlots" value through an NBT save-and-load round trip.
     */
    private static void lockPerformerEquipment(ArmorStand performer) {
        CompoundTag tag = performer.m_20240_(new CompoundTag());
        tag.m_128379_("Marker", true);
        tag.m_128405_("DisabledSlots", 0x00FF_FFFF);
        performer.m_20258_(tag);
    }

    /**
     * Keeps the first entity with this identity in the scene box and discards any extras, so
     * repeated reconciles settle on one entity each.
     */
    private Display.ItemDisplay findSingleItemDisplay(ServerLevel level, String kind, int index) {
        List<Display.ItemDisplay> displays = level.m_6443_(Display.ItemDisplay.class, sceneBounds(),
                display -> hasEntityIdentity(display, kind, index));
        if (displays.isEmpty()) return null;
        for (int i = 1; i < displays.size(); i++) displays.get(i).m_146870_();
        return displays.get(0);
    }

    private Display.BlockDisplay findSingleBlockDisplay(ServerLevel level, String kind, int index) {
        List<Display.BlockDisplay> displays = level.m_6443_(Display.BlockDisplay.class, sceneBounds(),
                display -> hasEntityIdentity(display, kind, index));
        if (displays.isEmpty()) return null;
        for (int i = 1; i < displays.size(); i++) displays.get(i).m_146870_();
        return displays.get(0);
    }

    private ArmorStand findSinglePerformer(ServerLevel level, int index) {
        List<ArmorStand> stands = level.m_6443_(ArmorStand.class, sceneBounds(),
                stand -> hasEntityIdentity(stand, KIND_PERFORMER, index));
        if (stands.isEmpty()) return null;
        for (int i = 1; i < stands.size(); i++) stands.get(i).m_146870_();
        return stands.get(0);
    }

    /**
     * Writes the session id, kind and index as persistent data; the lookup methods below match
     * against these three keys.
     */
    private void tagEntity(Entity entity, String kind, int index) {
        entity.getPersistentData().m_128362_("MaryPoppinsStageSession", session.id());
        entity.getPersistentData().m_128359_("MaryPoppinsStageKind", kind);
        entity.getPersistentData().m_128405_("MaryPoppinsStageIndex", index);
    }

    /**
     * A missing index key reads as 0, so only the kind and session separate entities that were
     * tagged without an index.
     */
    private boolean hasEntityIdentity(Entity entity, String kind, int index) {
        return belongsToSession(entity)
                && kind.equals(entity.getPersistentData().m_128461_("MaryPoppinsStageKind"))
                && entity.getPersistentData().m_128451_("MaryPoppinsStageIndex") == index;
    }

    private boolean hasEntityKind(Entity entity, String kind) {
        return belongsToSession(entity)
                && kind.equals(entity.getPersistentData().m_128461_("MaryPoppinsStageKind"));
    }

    /**
     * True only when the session key is present and equals this session's id.
     */
    private boolean belongsToSession(Entity entity) {
        return entity.getPersistentData().m_128403_("MaryPoppinsStageSession")
                && session.id().equals(entity.getPersistentData().m_128342_("MaryPoppinsStageSession"));
    }

    /**
     * Standing counts as being within 0.75 of the mark block's centre on x and z, with feet from
     * the block's y up to y + 2.
     */
    private ServerPlayer participantStandingOn(ServerLevel level, BlockPos mark) {
        return onlineParticipants(level).stream().filter(player ->
                Math.abs(player.m_20185_() - (mark.m_123341_() + 0.5)) <= 0.75
                        && Math.abs(player.m_20189_() - (mark.m_123343_() + 0.5)) <= 0.75
                        && player.m_20186_() >= mark.m_123342_()
                        && player.m_20186_() <= mark.m_123342_() + 2.0).findFirst().orElse(null);
    }

    /**
     * Only entered players who are online, alive and in this level count. Sorting by UUID makes
     * hazard targeting and first-match choices repeatable.
     */
    private List<ServerPlayer> onlineParticipants(ServerLevel level) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null && player.m_6084_() && player.m_284548_() == level) players.add(player);
        }
        players.sort(Comparator.comparing(Entity::m_20148_));
        return players;
    }

    private void broadcast(ServerLevel level, Component message) {
        for (ServerPlayer player : onlineParticipants(level)) player.m_5661_(message, false);
    }

    /**
     * The round or scene index is clamped to the last row, and the length is clipped to the row's
     * length. Outside the two cue acts the list is empty.
     */
    private List<Cue> currentSequence() {
        Cue[] source;
        int length;
        if (phase() == ACT_REHEARSAL) {
            source = REHEARSAL_SEQUENCES[Math.min(state().m_128451_(REHEARSAL_ROUND), REHEARSAL_SEQUENCES.length - 1)];
            length = rehearsalLength();
        } else if (phase() == ACT_OPENING) {
            source = OPENING_SEQUENCES[Math.min(state().m_128451_(OPENING_SCENE), OPENING_SEQUENCES.length - 1)];
            length = openingLength();
        } else return List.of();
        return List.of(source).subList(0, Math.min(length, source.length));
    }

    /**
     * Returns null when the index is outside the sequence, including the empty sequence outside
     * the cue acts.
     */
    private Cue expectedCue() {
        List<Cue> sequence = currentSequence();
        int index = state().m_128451_(CUE_INDEX);
        return index >= 0 && index < sequence.size() ? sequence.get(index) : null;
    }

    /**
     * Scaling by participant count. Solo: 2 rounds, rehearsal length 4, opening length 3, a hazard
     * every 600 ticks. Two or three players: 3 rounds, 5, 4, 360. Four or more: 3 rounds, 6, 5,
     * 240.
     */
    private int rehearsalRounds() { return scaleParticipants() == 1 ? 2 : 3; }
    private int rehearsalLength() { return scaleParticipants() == 1 ? 4 : scaleParticipants() <= 3 ? 5 : 6; }
    private int openingLength() { return scaleParticipants() == 1 ? 3 : scaleParticipants() <= 3 ? 4 : 5; }
    private int hazardCadence() { return scaleParticipants() == 1 ? 600 : scaleParticipants() <= 3 ? 360 : 240; }
    /**
     * Never below 1, even before beginRehearsal has stored a count.
     */
    private int scaleParticipants() { return Math.max(1, state().m_128451_(SCALE_PARTICIPANTS)); }
    private int phase() { return state().m_128451_(PHASE); }
    private int propsMask() { return state().m_128451_(PROPS_MASK); }
    /**
     * Acts one and two always use scene 0 scenery.
     */
    private int currentScene() { return phase() == ACT_OPENING || phase() == ACT_FINALE ? state().m_128451_(OPENING_SCENE) : 0; }
    private long deadline() { return state().m_128454_(DEADLINE); }
    /**
     * All deadlines, clue windows and hazard times use this one clock, which is read through the
     * server rather than from the passed level.
     */
    private long now(ServerLevel level) { return level.m_7654_().m_129783_().m_46467_(); }
    private CompoundTag state() { return session.journeyState(); }
    private void changed(ServerLevel level) { PaintingSessionService.markChanged(level.m_7654_()); }
    /**
     * Box from (-28, -3, -30) to (29, 17, 31) around the origin. Entity searches, cleanup and
     * hazard checks all use it.
     */
    private AABB sceneBounds() {
        return new AABB(session.origin().m_7918_(-28, -3, -30), session.origin().m_7918_(29, 17, 31));
    }

    /**
     * Each cue has a message key and an offset from the session origin. The ordinal is stored as
     * the clue cue and also sets the animation pitch.
     */
    private enum Cue {
        BELL("message.marypoppins.journey.stage.cue.bell", StageJourneyDefinition.BELL),
        LEFT_LIGHT("message.marypoppins.journey.stage.cue.left_light", StageJourneyDefinition.LEFT_LIGHT),
        RIGHT_LIGHT("message.marypoppins.journey.stage.cue.right_light", StageJourneyDefinition.RIGHT_LIGHT),
        NOTE("message.marypoppins.journey.stage.cue.note", StageJourneyDefinition.NOTE),
        BACKDROP("message.marypoppins.journey.stage.cue.backdrop", StageJourneyDefinition.BACKDROP),
        CURTAIN("message.marypoppins.journey.stage.cue.curtain", StageJourneyDefinition.CURTAIN),
        RED_MARK("message.marypoppins.journey.stage.cue.red_mark", StageJourneyDefinition.RED_MARK),
        BLUE_MARK("message.marypoppins.journey.stage.cue.blue_mark", StageJourneyDefinition.BLUE_MARK),
        GOLD_MARK("message.marypoppins.journey.stage.cue.gold_mark", StageJourneyDefinition.GOLD_MARK);

        private final String key;
        private final BlockPos offset;

        Cue(String key, BlockPos offset) { this.key = key; this.offset = offset; }
        BlockPos position(BlockPos origin) { return offset.m_121955_(origin); }
        boolean isMark() { return this == RED_MARK || this == BLUE_MARK || this == GOLD_MARK; }

        /**
         * Linear search for the first cue whose absolute position equals the given block; null if
         * none.
         */
        static Cue at(BlockPos position, BlockPos origin) {
            for (Cue cue : values()) if (cue.position(origin).equals(position)) return cue;
            return null;
        }
    }
}
