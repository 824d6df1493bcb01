/*
 * Runs a portrait painting journey as an ordered list of acts, each a list of beats, and keeps its
 * progress in a compound under the session's journey state. Session lifecycle calls, player block,
 * entity, bow, projectile and placement events, and a per-tick poll each check the current beat's
 * trigger; when it is met, advanceBeat clears that beat's quest items and custody, moves the act
 * and beat indices, sets or clears the act deadline and rebuilds the scene. Quest items carry the
 * session id plus a purpose string, and ensureActItemsAvailable puts missing ones back into supply
 * containers unless someone already holds them. Spawned actors and launched projectiles carry
 * session, role and beat tags in persistent data, so later area scans can find, keep or discard
 * them. The start, resume, enter and tick paths run reconcileState first, so the indices they read
 * are already clamped.
 */
package io.github.rennelix.marypoppins.common.painting.journey.portrait;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class PortraitJourneyController implements PaintingJourneyController {
    /**
     * Key of the journey's own compound inside the session's journey state; ownsState and state()
     * both look it up.
     */
    static final String ROOT = "PortraitJourney";

    /**
     * Written into a fresh state by reconcileState only when no schema entry is present; an
     * existing value is never rewritten.
     */
    private static final int SCHEMA_VERSION = 1;

    private static final String SCHEMA = "SchemaVersion";
    private static final String ACT = "Act";
    private static final String BEAT = "Beat";
    private static final String DEADLINE = "Deadline";
    private static final String HOLD_TICKS = "HoldTicks";
    /**
     * Nested compound that maps a purpose string to the UUID of the participant who holds that
     * purpose's token. While a purpose has an entry naming an offline participant,
     * ensureActItemsAvailable skips reissuing it.
     */
    private static final String CUSTODIANS = "Custodians";

    /**
     * QUEST_BEAT_TAG and ENTITY_BEAT_TAG are the same string, but the first is read from item
     * stack tags and the second from entity persistent data, so the two never meet.
     */
    private static final String QUEST_BEAT_TAG = "MaryPoppinsPortraitBeat";
    private static final String ENTITY_SESSION_TAG = "MaryPoppinsPortraitSession";
    private static final String ENTITY_BEAT_TAG = "MaryPoppinsPortraitBeat";
    private static final String ENTITY_ROLE_TAG = "MaryPoppinsPortraitRole";
    private static final String PROJECTILE_SESSION_TAG = "MaryPoppinsPortraitProjectileSession";
    private static final String PROJECTILE_BEAT_TAG = "MaryPoppinsPortraitProjectileBeat";

    /**
     * Role values written by tagActor and matched by hasEntityIdentity, removeActors and
     * removeRoleActors. The pig scene subject is always tagged with the fixed beat id "subject".
     */
    private static final String ROLE_DUMMY = "dummy";
    private static final String ROLE_RIDE = "ride";
    private static final String ROLE_PIGSCENE = "pigscene_subject";
    /**
     * Tool id that onToolkitUsed compares against; onBlockInteract instead checks the held stack
     * against the registered item.
     */
    private static final ResourceLocation MEASURING_TAPE =
            ResourceLocation.fromNamespaceAndPath("marypoppins", "measuring_tape");

    private final PortraitJourneySpec spec;
    private final PaintingSession session;

    public PortraitJourneyController(PortraitJourneySpec spec, PaintingSession session) {
        this.spec = spec;
        this.session = session;
    }

    /**
     * Reports whether the session already holds a compound under ROOT. It only reads the state and
     * never creates it, unlike state().
     */
    public static boolean ownsState(PaintingSession session) {
        return session.journeyState().m_128425_(ROOT, 10);
    }

    @Override
    public PaintingSession session() {
        return session;
    }

    @Override
    public void onStart(ServerLevel level) {
        boolean changed = reconcileState(level);
        PortraitSceneBuilder.reconcile(level, session, spec, actIndex(), beatIndex());
        reconcileActors(level);
        changed |= ensureActItemsAvailable(level);
        if (changed) changed(level);
    }

    @Override
    public void onResume(ServerLevel level) {
        boolean changed = reconcileState(level);
        if (journeyFinished()) {
            if (session.state() != PaintingSession.State.COMPLETED) {
                changed(level);
                PaintingSessionService.complete(level.m_7654_(), session);
            }
            return;
        }

        PortraitSceneBuilder.reconcile(level, session, spec, actIndex(), beatIndex());
        reconcileActors(level);
        changed |= ensureActItemsAvailable(level);
        if (changed) changed(level);
    }

    @Override
    public void onPlayerEntered(ServerLevel level, ServerPlayer player) {
        // Quest items the player still carries from this session are stripped before actors and
        // items are re-synced. Any token taken away this way is then missing, so
        // ensureActItemsAvailable puts a new copy into the supply containers.
        boolean changed = reconcileState(level);
        QuestItemUtil.removeAll(player, session.id());
        reconcileActors(level);
        changed |= ensureActItemsAvailable(level);
        if (changed) changed(level);
        announceObjective(player);
    }

    @Override
    public void onPlayerDisconnected(ServerLevel level, ServerPlayer player) {
        // Records the disconnecting player as custodian of each outstanding purpose they still
        // carry. ensureActItemsAvailable then sees an offline participant and does not put a
        // duplicate into the supply while they are away.
        if (journeyFinished()) return;

        boolean changed = false;
        for (String purpose : outstandingPurposes()) {
            if (!playerHasPurpose(player, purpose)) continue;
            if (!custodians().m_128403_(purpose) || !player.m_20148_().equals(custodians().m_128342_(purpose))) {
                custodians().m_128362_(purpose, player.m_20148_());
                changed = true;
            }
        }
        if (changed) changed(level);
    }

    @Override
    public void onPlayerExited(ServerLevel level, ServerPlayer player) {
        boolean changed = false;
        // Frees only the purposes whose custodian is this player, so tokens they took with them
        // can be reissued. Once the session is in cleanup or completed, items are not restocked.
        for (String purpose : new HashSet<>(outstandingPurposes())) {
            if (custodians().m_128403_(purpose) && player.m_20148_().equals(custodians().m_128342_(purpose))) {
                custodians().m_128473_(purpose);
                changed = true;
            }
        }

        if (session.state() != PaintingSession.State.CLEANUP && session.state() != PaintingSession.State.COMPLETED) {
            changed |= ensureActItemsAvailable(level);
        }
        if (changed) changed(level);
    }

    @Override
    public InteractionResult onBlockInteract(
            ServerLevel level,
            ServerPlayer player,
            PaintingSession session,
            BlockPos position,
            ItemStack heldStack
    ) {
        // Events count only while the session is active and acts remain; otherwise the interaction
        // is refused outright.
        if (this.session.state() != PaintingSession.State.ACTIVE || journeyFinished()) return InteractionResult.FAIL;

        // The measuring tape is handled before any beat matching. Only Mary may use it, it sets a
        // 40-tick cooldown, and it shows a clue for the current beat whatever block was clicked.
        if (heldStack.m_150930_(ModItems.MEASURING_TAPE.get())) {
            if (!MaryRoleService.isMary(player)) {
                player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.denied"), true);
                return InteractionResult.FAIL;
            }
            if (player.m_36335_().m_41519_(ModItems.MEASURING_TAPE.get())) {
                player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.cooldown"), true);
                return InteractionResult.FAIL;
            }
            showClue(level, player);
            player.m_36335_().m_41524_(ModItems.MEASURING_TAPE.get(), 40);
            return InteractionResult.SUCCESS;
        }

        PortraitJourneySpec.Beat beat = currentBeat();
        if (beat == null) return InteractionResult.FAIL;
        // Clicking a block that belongs to no beat passes through to normal handling. Clicking a
        // different beat's block is refused with a wrong-order message, so beats cannot be done
        // out of sequence.
        if (!PortraitSceneBuilder.beatPosition(this.session, beat).equals(position)) {
            if (beatAt(position) == null) return InteractionResult.PASS;
            player.m_5661_(Component.m_237115_("message.marypoppins.journey.portrait.wrong_order"), true);
            return InteractionResult.FAIL;
        }

        // Once the right block is clicked, INTERACT finishes the beat and USE_ITEM checks the held
        // token. LOOK, HOLD and PROJECTILE_TARGET pass, because tick and the projectile events
        // decide those. Any other trigger gets a wrong-action message.
        return switch (beat.trigger()) {
            case INTERACT -> {
                advanceBeat(level, player);
                yield InteractionResult.SUCCESS;
            }
            case USE_ITEM -> handleItemUse(level, player, beat, heldStack);
            case LOOK, HOLD, PROJECTILE_TARGET -> InteractionResult.PASS;
            default -> {
                player.m_5661_(Component.m_237115_("message.marypoppins.journey.portrait.wrong_action"), true);
                yield InteractionResult.FAIL;
            }
        };
    }

    @Override
    public void onToolkitUsed(ServerLevel level, ServerPlayer player, PaintingSession session, ResourceLocation toolId) {
        if (MEASURING_TAPE.equals(toolId) && this.session.state() == PaintingSession.State.ACTIVE) {
            showClue(level, player);
        }
    }

    @Override
    public InteractionResult onEntityAttacked(
            ServerLevel level,
            ServerPlayer player,
            PaintingSession session,
            Entity target,
            ItemStack heldStack
    ) {
        PortraitJourneySpec.Beat beat = currentBeat();
        // Only a hit on the dummy tagged for this session and this exact beat counts. Hits on any
        // other entity pass through untouched.
        if (beat == null || beat.trigger() != PortraitJourneySpec.Trigger.ATTACK_DUMMY
                || !hasEntityIdentity(target, ROLE_DUMMY, beat.id())) {
            return InteractionResult.PASS;
        }
        // The attacker's held stack must be the beat's required item and belong to this session;
        // the purpose tag is not checked here.
        if (!usableToken(heldStack, beat.requiredItem())) {
            player.m_5661_(Component.m_237110_("message.marypoppins.journey.portrait.wrong_item",
                    beat.requiredItem().m_41466_()), true);
            return InteractionResult.FAIL;
        }
        advanceBeat(level, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult onBowReleased(
            ServerLevel level, ServerPlayer player, PaintingSession session,
            ItemStack bow, ItemStack ammunition
    ) {
        PortraitJourneySpec.Beat beat = currentBeat();
        // Quest bows and ammunition belong to this session and may only be fired for a bow
        // objective. If the current beat is not one, releasing either is refused so the token is
        // not spent.
        boolean questBow = QuestItemUtil.belongsTo(bow, this.session.id());
        boolean questAmmunition = QuestItemUtil.belongsTo(ammunition, this.session.id());
        boolean objectiveBow = beat != null && beat.trigger() == PortraitJourneySpec.Trigger.PROJECTILE_TARGET
                && beat.requiredItem() == Items.f_42411_;
        if (!objectiveBow) {
            if (questBow || questAmmunition) {
                player.m_5661_(Component.m_237115_("message.marypoppins.journey.portrait.quest_ammunition_protected"), true);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        // The bow must carry the current beat's purpose and the ammunition the beat's
        // ".ammunition" purpose. A quest bow from another beat is refused, a plain bow passes, and
        // a matching bow with the wrong ammunition names the ammunition item that is needed.
        boolean objectiveToken = isPurpose(bow, beat.id());
        boolean ammunitionToken = ammunition.m_150930_(Items.f_42412_)
                && isPurpose(ammunition, ammunitionPurpose(beat));
        if (!objectiveToken) {
            if (questBow || questAmmunition) {
                player.m_5661_(Component.m_237115_("message.marypoppins.journey.portrait.quest_ammunition_protected"), true);
                return InteractionResult.FAIL;
            }
            return InteractionResult.PASS;
        }
        if (!ammunitionToken) {
            player.m_5661_(Component.m_237110_("message.marypoppins.journey.portrait.wrong_item",
                    Items.f_42412_.m_41466_()), true);
            return InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onProjectileLaunched(
            ServerLevel level, ServerPlayer player, PaintingSession session,
            Projectile projectile
    ) {
        PortraitJourneySpec.Beat beat = currentBeat();
        // Arrows are tagged only for a bow objective and are made impossible to pick up, so quest
        // arrows cannot be collected and reused. Other projectiles are tagged only when they are
        // the beat's required item carrying the beat's purpose.
        if (projectile instanceof AbstractArrow arrow) {
            if (beat == null || beat.trigger() != PortraitJourneySpec.Trigger.PROJECTILE_TARGET
                    || beat.requiredItem() != Items.f_42411_) return;
            arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        } else if (beat != null && beat.trigger() == PortraitJourneySpec.Trigger.PROJECTILE_TARGET
                && projectile instanceof ThrowableItemProjectile thrown
                && thrown.m_7846_().m_150930_(beat.requiredItem())
                && isPurpose(thrown.m_7846_(), beat.id())) {
            // matching thrown quest item: tagged below
        } else {
            return;
        }
        // The session and beat tags let onProjectileImpact and removeProjectiles recognise this
        // projectile later. Without them a landed projectile would neither count nor be cleaned
        // up.
        projectile.getPersistentData().m_128362_(PROJECTILE_SESSION_TAG, this.session.id());
        projectile.getPersistentData().m_128359_(PROJECTILE_BEAT_TAG, beat.id());
    }

    @Override
    public void onProjectileImpact(
            ServerLevel level, ServerPlayer player, PaintingSession session,
            Projectile projectile, HitResult hitResult
    ) {
        // The beat counts only for projectiles tagged for this session and this beat. The impact
        // point must lie within a squared distance of 3.0 of the target block's centre, about 1.73
        // blocks.
        PortraitJourneySpec.Beat beat = currentBeat();
        if (beat == null || beat.trigger() != PortraitJourneySpec.Trigger.PROJECTILE_TARGET
                || !projectileMatches(projectile, beat)) return;
        BlockPos target = PortraitSceneBuilder.beatPosition(this.session, beat);
        Vec3 impact = hitResult.m_82450_();
        if (impact.m_82557_(Vec3.m_82512_(target)) <= 3.0D) {
            advanceBeat(level, player);
        }
        // A matching projectile is discarded whether or not it hit close enough, so a miss cannot
        // be picked up or counted again.
        projectile.m_146870_();
    }

    @Override
    public boolean canAttemptPlacement(BlockPos position, ItemStack usedStack) {
        PortraitJourneySpec.Beat beat = currentBeat();
        return beat != null && beat.trigger() == PortraitJourneySpec.Trigger.PLACE
                && PortraitSceneBuilder.beatPosition(session, beat).equals(position)
                && usedStack.m_150930_(beat.requiredItem())
                && QuestItemUtil.belongsTo(usedStack, session.id());
    }

    @Override
    public boolean explainInvalidPlacement(ServerPlayer player, BlockPos position, ItemStack usedStack) {
        // Returns false, leaving the refusal silent, when the block is not a beat position and the
        // current beat is not a PLACE beat. Otherwise the message names the expected item and
        // reads "wrong item" when the position is the current beat's, else "wrong order". If no
        // beat matches and there is no current beat, both are null, so "wrong item" is shown with
        // the used stack's item.
        PortraitJourneySpec.Beat beatAtPosition = beatAt(position);
        if (beatAtPosition == null && currentBeat() != null
                && currentBeat().trigger() != PortraitJourneySpec.Trigger.PLACE) return false;
        Item expected = beatAtPosition != null && beatAtPosition.requiredItem() != null
                ? beatAtPosition.requiredItem()
                : usedStack.m_41720_();
        player.m_5661_(Component.m_237110_(beatAtPosition == currentBeat()
                ? "message.marypoppins.journey.portrait.wrong_item"
                : "message.marypoppins.journey.portrait.wrong_order", expected.m_41466_()), true);
        return true;
    }

    @Override
    public boolean handlePlacement(
            ServerLevel level, ServerPlayer player,
            BlockPos position, BlockState state
    ) {
        PortraitJourneySpec.Beat beat = currentBeat();
        // The placed block state must match the beat's marker block; a correct token at the
        // correct spot that produces a different block does not advance.
        if (beat == null || beat.trigger() != PortraitJourneySpec.Trigger.PLACE
                || !PortraitSceneBuilder.beatPosition(session, beat).equals(position)
                || !state.m_60713_(beat.marker())) return false;
        advanceBeat(level, player);
        return true;
    }

    @Override
    public void tick(ServerLevel level) {
        // Cadence per tick: deadline check every tick, passive triggers every 2, marker particles
        // and custody tracking every 10, actor sync every 40, item restock every 100. With time
        // 120, for example, everything except the 40-tick actor sync runs.
        if (session.state() != PaintingSession.State.ACTIVE) return;
        if (reconcileState(level)) changed(level);
        if (journeyFinished()) {
            PaintingSessionService.complete(level.m_7654_(), session);
            return;
        }

        long now = now(level);
        // Passing the act's deadline restarts the current act from its first beat instead of
        // failing the session, and no trigger is checked in that tick.
        if (now >= deadline()) {
            resetCurrentAct(level);
            return;
        }

        PortraitJourneySpec.Beat beat = currentBeat();
        if (beat == null) return;
        if (now % 2L == 0L) tickPassiveTrigger(level, beat);

        if (now % 10L == 0L) {
            showMarker(level, beat);
            if (trackOnlineCustody(level)) changed(level);
        }
        if (now % 40L == 0L) reconcileActors(level);
        if (now % 100L == 0L && ensureActItemsAvailable(level)) changed(level);
    }

    @Override
    public void onCompleted(ServerLevel level) {
        // Tokens, actors and tagged projectiles are cleared before the celebration. The effect is
        // centred 3 up and 7 forward on z from the session origin.
        removeQuestItems(level);
        removeActors(level, null, null);
        removeProjectiles(level);
        BlockPos center = session.origin().m_7918_(0, 3, 7);
        level.m_8767_(
                ParticleTypes.f_123767_,
                center.m_123341_() + 0.5D,
                center.m_123342_(),
                center.m_123343_() + 0.5D,
                56, 10.0D, 4.0D, 10.0D, 0.08D
        );
        level.m_5594_(null, center, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.2F);
        broadcast(level, Component.m_237110_(
                "message.marypoppins.journey.portrait.completed",
                Component.m_237115_(spec.titleKey())
        ));
    }

    @Override
    public void onCleanup(ServerLevel level) {
        // Same teardown as onCompleted without the effects. removeActors runs with no keep
        // arguments, and the pig subject is kept only while the session is ACTIVE.
        removeQuestItems(level);
        removeActors(level, null, null);
        removeProjectiles(level);
    }

    private void tickPassiveTrigger(ServerLevel level, PortraitJourneySpec.Beat beat) {
        // Polled every 2 ticks for triggers that need no click. For each, the first online
        // participant, ordered by UUID, who meets the condition advances the beat.
        switch (beat.trigger()) {
            case LOOK -> {
                ServerPlayer player = lookingAtTarget(level, beat);
                if (player != null) advanceBeat(level, player);
            }
            case HOLD -> tickHold(level, beat);
            case REACH -> {
                ServerPlayer player = participantAt(level, beat, false, false);
                if (player != null) advanceBeat(level, player);
            }
            case SNEAK -> {
                ServerPlayer player = participantAt(level, beat, true, false);
                if (player != null) advanceBeat(level, player);
            }
            case SWIM -> {
                ServerPlayer player = participantAt(level, beat, false, true);
                if (player != null) advanceBeat(level, player);
            }
            case PIG_REACH -> {
                // The pig counts as arriving within 1.5 blocks of the target. Credit goes to the
                // nearest participant within 8 blocks, squared distance 64, who holds the next
                // guide beat's token in either hand. With no guide beat ahead, guidePurpose is
                // null and nobody qualifies.
                Entity pig = findSingleActor(level, ROLE_PIGSCENE, "subject");
                if (pig != null && nearBeat(pig, beat, 1.5D)) {
                    String guidePurpose = pigGuidePurpose();
                    ServerPlayer actor = onlineParticipants(level).stream()
                            .filter(player -> player.m_20280_(pig) <= 64.0D)
                            .filter(player -> guidePurpose != null && (
                                    isPurpose(player.m_21205_(), guidePurpose)
                                            || isPurpose(player.m_21206_(), guidePurpose)))
                            .min(Comparator.comparingDouble(player -> player.m_20280_(pig)))
                            .orElse(null);
                    if (actor != null) advanceBeat(level, actor);
                }
            }
            case RIDE_REACH -> {
                // The rider must be mounted on the ride actor tagged for this beat, within 1.5
                // blocks of the target. Unless the beat's required item is the one whose ride is a
                // spawned boat, they must also hold or wear the session's required item.
                ServerPlayer player = onlineParticipants(level).stream()
                        .filter(ServerPlayer::m_20159_)
                        .filter(rider -> rider.m_20202_() != null
                                && hasEntityIdentity(rider.m_20202_(), ROLE_RIDE, beat.id()))
                        .filter(rider -> nearBeat(rider, beat, 1.5D))
                        .filter(rider -> beat.requiredItem() == Items.f_42453_
                                || hasHeldOrEquippedToken(rider, beat.requiredItem()))
                        .findFirst().orElse(null);
                if (player != null) advanceBeat(level, player);
            }
            default -> {
            }
        }
    }

    private void tickHold(ServerLevel level, PortraitJourneySpec.Beat beat) {
        // The counter grows by 2 per call to match the 2-tick poll and drops to 0 as soon as no
        // one qualifies, so the hold must be unbroken. With holdTicks 60, it takes 30 consecutive
        // qualifying polls, 60 game ticks.
        ServerPlayer holder = onlineParticipants(level).stream()
                .filter(player -> nearBeat(player, beat, 1.25D))
                .filter(player -> hasHeldOrEquippedToken(player, beat.requiredItem()))
                .findFirst()
                .orElse(null);
        int previous = state().m_128451_(HOLD_TICKS);
        int next = holder == null ? 0 : previous + 2;
        if (next != previous) {
            state().m_128405_(HOLD_TICKS, next);
            changed(level);
        }
        if (holder != null && next >= beat.holdTicks()) {
            advanceBeat(level, holder);
        }
    }

    private InteractionResult handleItemUse(
            ServerLevel level, ServerPlayer player,
            PortraitJourneySpec.Beat beat, ItemStack heldStack
    ) {
        // Same ownership check as the dummy attack. A consumed item loses one from the held stack,
        // except when the player ability flag checked here is set.
        if (!usableToken(heldStack, beat.requiredItem())) {
            player.m_5661_(Component.m_237110_("message.marypoppins.journey.portrait.wrong_item",
                    beat.requiredItem().m_41466_()), true);
            return InteractionResult.FAIL;
        }
        if (beat.consumes() && !player.m_150110_().f_35937_) {
            heldStack.m_41774_(1);
        }
        advanceBeat(level, player);
        return InteractionResult.SUCCESS;
    }

    private void advanceBeat(ServerLevel level, ServerPlayer actor) {
        // Computes the next position before any state is written. Completing beat 2 of a 3-beat
        // act 0 gives act 1, beat 0 and a fresh deadline from act 1's time limit. Completing the
        // last beat of the last act sets act to acts().size(), which journeyFinished reads as
        // done, and removes the deadline.
        PortraitJourneySpec.Beat completed = currentBeat();
        if (completed == null || session.state() != PaintingSession.State.ACTIVE) return;
        int oldAct = actIndex();
        int completedBeatNumber = beatIndex() + 1;
        int completedBeatCount = spec.acts().get(oldAct).beats().size();
        int newAct = oldAct;
        int newBeat = beatIndex() + 1;
        if (newBeat >= spec.acts().get(oldAct).beats().size()) {
            newAct++;
            newBeat = 0;
        }
        // The finished beat's own, ammunition and support tokens, and their custody entries, are
        // cleared so leftovers cannot be reused for a later beat.
        PortraitSceneBuilder.markBeatComplete(level, session, spec, completed);
        removePurposeItems(level, completed.id());
        removePurposeItems(level, ammunitionPurpose(completed));
        removePurposeItems(level, supportPurpose(completed));
        custodians().m_128473_(completed.id());
        custodians().m_128473_(ammunitionPurpose(completed));
        custodians().m_128473_(supportPurpose(completed));
        state().m_128405_(ACT, newAct);
        state().m_128405_(BEAT, newBeat);
        state().m_128405_(HOLD_TICKS, 0);
        // A new deadline is set only when the act changes; moving between beats inside an act
        // keeps the running act deadline.
        if (newAct < spec.acts().size() && newAct != oldAct) {
            state().m_128356_(DEADLINE, now(level) + spec.acts().get(newAct).timeLimitTicks());
        } else if (newAct >= spec.acts().size()) {
            state().m_128473_(DEADLINE);
        }
        changed(level);

        BlockPos position = PortraitSceneBuilder.beatPosition(session, completed);
        level.m_8767_(
                ParticleTypes.f_123748_,
                position.m_123341_() + 0.5D,
                position.m_123342_() + 1.0D,
                position.m_123343_() + 0.5D,
                20, 0.65D, 0.65D, 0.65D, 0.04D
        );
        level.m_5594_(null, position, SoundEvents.f_11871_, SoundSource.BLOCKS, 0.8F, 1.15F);
        broadcastOverlay(level, Component.m_237110_(
                "message.marypoppins.journey.portrait.objective_complete",
                completedBeatNumber,
                completedBeatCount
        ));

        // On the final beat, completion takes over and the scene rebuild below is skipped.
        if (journeyFinished()) {
            PaintingSessionService.complete(level.m_7654_(), session);
            return;
        }

        // The scene, actors and tokens are rebuilt for the new beat before objectives are
        // announced, so players see the new target straight away. The act-complete message uses
        // the 1-based old act, for example "2 of 3" after act index 1.
        PortraitSceneBuilder.reconcile(level, session, spec, actIndex(), beatIndex());
        reconcileActors(level);
        if (ensureActItemsAvailable(level)) changed(level);
        if (newAct != oldAct) {
            broadcast(level, Component.m_237110_(
                    "message.marypoppins.journey.portrait.act_complete",
                    oldAct + 1,
                    spec.acts().size()
            ));
        }
        for (ServerPlayer participant : onlineParticipants(level)) {
            announceObjective(participant);
        }
    }

    private void resetCurrentAct(ServerLevel level) {
        // Clears every beat of the act, not only the current one, because earlier beats' tokens
        // may still be lying around. Custody held by offline participants is kept so their carried
        // tokens are not reissued as duplicates.
        PortraitJourneySpec.Act act = currentAct();
        if (act == null) return;
        for (PortraitJourneySpec.Beat beat : act.beats()) {
            removePurposeItems(level, beat.id());
            removePurposeItems(level, ammunitionPurpose(beat));
            removePurposeItems(level, supportPurpose(beat));
            releaseCustodyUnlessOffline(level, beat.id());
            releaseCustodyUnlessOffline(level, ammunitionPurpose(beat));
            releaseCustodyUnlessOffline(level, supportPurpose(beat));
        }
        state().m_128405_(BEAT, 0);
        state().m_128405_(HOLD_TICKS, 0);
        state().m_128356_(DEADLINE, now(level) + act.timeLimitTicks());
        changed(level);
        removeProjectiles(level);
        PortraitSceneBuilder.reconcile(level, session, spec, actIndex(), 0);
        // Ride actors are removed and the pig subject is put back only when the act contains such
        // beats. The following reconcileActors respawns the ride for the current beat if one is
        // needed.
        boolean resetsRide = act.beats().stream().anyMatch(beat ->
                beat.trigger() == PortraitJourneySpec.Trigger.RIDE_REACH);
        if (resetsRide) removeRoleActors(level, ROLE_RIDE);
        boolean resetsPig = act.beats().stream().anyMatch(beat ->
                beat.trigger() == PortraitJourneySpec.Trigger.PIG_REACH);
        if (resetsPig) resetPigsceneSubject(level);
        reconcileActors(level);
        ensureActItemsAvailable(level);
        broadcast(level, Component.m_237110_(
                "message.marypoppins.journey.portrait.timed_reset",
                Component.m_237115_(spec.actKey(actIndex()))
        ));
        for (ServerPlayer participant : onlineParticipants(level)) {
            announceObjective(participant);
        }
    }

    private void releaseCustodyUnlessOffline(ServerLevel level, String purpose) {
        // Drops the custody entry unless its holder entered the session and is not now connected
        // to the server.
        if (!custodians().m_128403_(purpose)) return;
        UUID id = custodians().m_128342_(purpose);
        boolean offlineParticipant = this.session.entered().contains(id)
                && level.m_7654_().m_6846_().m_11259_(id) == null;
        if (!offlineParticipant) {
            custodians().m_128473_(purpose);
        }
    }

    private boolean reconcileState(ServerLevel level) {
        CompoundTag state = state();
        boolean changed = false;
        // Adds missing defaults and clamps indices into range, returning whether anything was
        // written. An act index of 7 with 3 acts becomes 3, which is the finished value; a
        // negative index becomes 0.
        if (!state.m_128425_(SCHEMA, 3)) {
            state.m_128405_(SCHEMA, SCHEMA_VERSION);
            changed = true;
        }
        int act = state.m_128451_(ACT);
        if (act < 0 || act > spec.acts().size()) {
            state.m_128405_(ACT, Math.max(0, Math.min(act, spec.acts().size())));
            act = state.m_128451_(ACT);
            changed = true;
        }
        // Beat and deadline are checked only for an unfinished act. The beat is clamped to the
        // act's last index, and a missing deadline is added only when shouldInitializeDeadline
        // allows it.
        if (act < spec.acts().size()) {
            int beat = state.m_128451_(BEAT);
            int maxBeat = spec.acts().get(act).beats().size() - 1;
            if (beat < 0 || beat > maxBeat) {
                state.m_128405_(BEAT, Math.max(0, Math.min(beat, maxBeat)));
                changed = true;
            }
            if (shouldInitializeDeadline(session.state(), state.m_128425_(DEADLINE, 4))) {
                state.m_128356_(DEADLINE, now(level) + spec.acts().get(act).timeLimitTicks());
                changed = true;
            }
        }
        if (!state.m_128425_(CUSTODIANS, 10)) {
            state.m_128365_(CUSTODIANS, new CompoundTag());
            changed = true;
        }
        return changed;
    }

    private boolean ensureActItemsAvailable(ServerLevel level) {
        // The checks run in order for each outstanding token. A copy already in a scene container,
        // non-player entity slot or dropped item frees its custody. An online participant carrying
        // it becomes the custodian. An offline custodian blocks a reissue. Only otherwise is a new
        // copy inserted.
        if (session.state() == PaintingSession.State.CLEANUP
                || session.state() == PaintingSession.State.COMPLETED || journeyFinished()) {
            return false;
        }

        boolean changed = false;
        // Containers are collected once per call and reused for every token check.
        List<Token> outstanding = outstandingTokens();
        List<Container> containers = sceneContainers(level);
        for (Token token : outstanding) {
            String purpose = token.purpose();
            if (tokenExistsOutsidePlayers(level, token, containers)) {
                if (custodians().m_128441_(purpose)) {
                    custodians().m_128473_(purpose);
                    changed = true;
                }
                continue;
            }

            ServerPlayer holder = findOnlineCustodian(level, token);
            if (holder != null) {
                if (!custodians().m_128403_(purpose)
                        || !holder.m_20148_().equals(custodians().m_128342_(purpose))) {
                    custodians().m_128362_(purpose, holder.m_20148_());
                    changed = true;
                }
                continue;
            }

            if (custodians().m_128403_(purpose)) {
                UUID id = custodians().m_128342_(purpose);
                boolean offlineParticipant = this.session.entered().contains(id)
                        && level.m_7654_().m_6846_().m_11259_(id) == null;
                if (offlineParticipant) continue;
                custodians().m_128473_(purpose);
                changed = true;
            }
            insertToken(level, token);
        }
        return changed;
    }

    private boolean trackOnlineCustody(ServerLevel level) {
        // Only adds or updates custodians for tokens an online participant carries; it never
        // removes entries, which is left to ensureActItemsAvailable and the exit and reset paths.
        boolean changed = false;
        for (Token token : outstandingTokens()) {
            ServerPlayer holder = findOnlineCustodian(level, token);
            if (holder == null) continue;
            if (!custodians().m_128403_(token.purpose())
                    || !holder.m_20148_().equals(custodians().m_128342_(token.purpose()))) {
                custodians().m_128362_(token.purpose(), holder.m_20148_());
                changed = true;
            }
        }
        return changed;
    }

    private List<Token> outstandingTokens() {
        // A PIG_REACH beat also brings in the token of the first later beat in the act whose
        // required item is the guide item. That lets players hold the guide while leading the pig
        // before the guide beat itself is current.
        PortraitJourneySpec.Beat beat = currentBeat();
        if (beat == null) return List.of();
        List<Token> tokens = new ArrayList<>();
        addBeatTokens(tokens, beat);
        if (beat.trigger() == PortraitJourneySpec.Trigger.PIG_REACH) {
            PortraitJourneySpec.Act act = currentAct();
            if (act == null) return tokens;
            for (int index = beatIndex() + 1; index < act.beats().size(); index++) {
                PortraitJourneySpec.Beat guide = act.beats().get(index);
                if (guide.requiredItem() != Items.f_42619_) continue;
                addBeatTokens(tokens, guide);
                break;
            }
        }
        return tokens;
    }

    private void addBeatTokens(List<Token> tokens, PortraitJourneySpec.Beat beat) {
        // A beat with no required item, or a ride whose mount is spawned as a boat, needs no
        // token. Throwable projectile items come 8 at a time, other items 1. The bow objective
        // also brings 16 of the ammunition item under the ".ammunition" purpose.
        boolean spawnedBoat = beat.trigger() == PortraitJourneySpec.Trigger.RIDE_REACH
                && beat.requiredItem() == Items.f_42453_;
        if (beat.requiredItem() == null || spawnedBoat) return;
        int consumableAmount = beat.trigger() == PortraitJourneySpec.Trigger.PROJECTILE_TARGET
                && beat.requiredItem() != Items.f_42411_ ? 8 : 1;
        tokens.add(new Token(beat.id(), beat.requiredItem(), consumableAmount));
        if (beat.requiredItem() == Items.f_42411_) {
            tokens.add(new Token(ammunitionPurpose(beat), Items.f_42412_, 16));
        }
    }

    private Set<String> outstandingPurposes() {
        // Returns a fresh set, so callers may change custody while iterating it.
        Set<String> purposes = new HashSet<>();
        for (Token token : outstandingTokens()) purposes.add(token.purpose());
        return purposes;
    }

    private boolean tokenExistsOutsidePlayers(ServerLevel level, Token token, List<Container> containers) {
        // Checks containers, item frames and non-player entity equipment, and dropped items up to
        // 32 blocks beyond the scene bounds. Copies held by players are not looked at here.
        for (Container container : containers) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                if (isToken(container.m_8020_(slot), token)) return true;
            }
        }
        if (entityStorageContainsToken(level, token)) return true;
        return !level.m_6443_(
                ItemEntity.class,
                sceneBounds().m_82400_(32.0D),
                item -> isToken(item.m_32055_(), token)
        ).isEmpty();
    }

    private List<Container> sceneContainers(ServerLevel level) {
        // Includes block entities that are containers anywhere in the scene box, plus container
        // entities up to 32 blocks outside it. A block container just outside the box is not
        // included.
        List<Container> containers = new ArrayList<>();
        BlockPos min = PortraitSceneBuilder.BOUNDS.min(session.origin());
        BlockPos max = PortraitSceneBuilder.BOUNDS.max(session.origin());
        for (BlockPos position : BlockPos.m_121940_(min, max)) {
            if (level.m_7702_(position) instanceof Container container) containers.add(container);
        }
        for (Entity entity : level.m_6249_(
                null,
                sceneBounds().m_82400_(32.0D),
                candidate -> candidate instanceof Container
        )) {
            containers.add((Container) entity);
        }
        return containers;
    }

    private boolean entityStorageContainsToken(ServerLevel level, Token token) {
        // Players are excluded so a carried token is handled by the custody path rather than
        // counted as stored.
        for (Entity entity : level.m_6249_(
                null,
                sceneBounds().m_82400_(32.0D),
                candidate -> candidate instanceof ItemFrame
                        || candidate instanceof LivingEntity && !(candidate instanceof ServerPlayer)
        )) {
            if (entity instanceof ItemFrame frame && isToken(frame.m_31822_(), token)) return true;
            if (entity instanceof LivingEntity living) {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    if (isToken(living.m_6844_(slot), token)) return true;
                }
            }
        }
        return false;
    }

    private ServerPlayer findOnlineCustodian(ServerLevel level, Token token) {
        // onlineParticipants sorts by UUID, so when several participants hold the same token, the
        // same one always becomes custodian.
        return onlineParticipants(level).stream()
                .filter(player -> playerHasToken(player, token))
                .findFirst()
                .orElse(null);
    }

    private boolean playerHasToken(ServerPlayer player, Token token) {
        // Looks at the three inventory lists, the stack held on the cursor, every slot of the open
        // container menu, and the Mary bag capability when present.
        if (hasToken(player.m_150109_().f_35974_, token) || hasToken(player.m_150109_().f_35976_, token)
                || hasToken(player.m_150109_().f_35975_, token)) return true;
        if (isToken(player.f_36096_.m_142621_(), token)
                || player.f_36096_.f_38839_.stream().anyMatch(slot -> isToken(slot.m_7993_(), token))) {
            return true;
        }
        return player.getCapability(MaryCapabilities.MARY).map(data -> {
            for (int i = 0; i < data.bag().getSlots(); i++) {
                if (isToken(data.bag().getStackInSlot(i), token)) return true;
            }
            return false;
        }).orElse(false);
    }

	private boolean playerHasPurpose(ServerPlayer player, String purpose) {
		// Same places as playerHasToken but matches the purpose alone, ignoring item type, so any
		// stack tagged for the purpose, nested or not, counts.
		if (hasPurpose(player.m_150109_().f_35974_, purpose)
			|| hasPurpose(player.m_150109_().f_35976_, purpose)
			|| hasPurpose(player.m_150109_().f_35975_, purpose)) return true;
		if (containsPurpose(player.f_36096_.m_142621_(), purpose)
			|| player.f_36096_.f_38839_.stream()
				.anyMatch(slot -> containsPurpose(slot.m_7993_(), purpose))) return true;
		return player.getCapability(MaryCapabilities.MARY).map(data -> {
			for (int i = 0; i < data.bag().getSlots(); i++) {
				if (containsPurpose(data.bag().getStackInSlot(i), purpose)) return true;
			}
			return false;
		}).orElse(false);
	}
	
    private boolean hasPurpose(List<ItemStack> stacks, String purpose) {
        return stacks.stream().anyMatch(stack -> containsPurpose(stack, purpose));
    }

    private boolean hasToken(List<ItemStack> stacks, Token token) {
        return stacks.stream().anyMatch(stack -> isToken(stack, token));
    }

    private boolean isToken(ItemStack stack, Token token) {
        // A stack counts either directly or when some stack nested inside it, as
        // QuestItemUtil.containsNested reports, has the right item and purpose.
        return stack.m_150930_(token.item()) && isPurpose(stack, token.purpose())
                || QuestItemUtil.containsNested(stack, nested ->
                        nested.m_150930_(token.item()) && isPurpose(nested, token.purpose()));
    }

    private boolean isPurpose(ItemStack stack, String purpose) {
        // Needs both the session ownership mark and an exact purpose string in the stack's tag. A
        // stack with no tag fails before its tag is read.
        return QuestItemUtil.belongsTo(stack, session.id())
                && stack.m_41782_()
                && purpose.equals(stack.m_41783_().m_128461_(QUEST_BEAT_TAG));
    }

	private boolean containsPurpose(ItemStack stack, String purpose) {
		return isPurpose(stack, purpose) || QuestItemUtil.containsNested(
			stack, nested -> isPurpose(nested, purpose));
	}

    private void insertToken(ServerLevel level, Token token) {
        // floorMod keeps the starting supply in 0–2 even for negative hash codes: a hash of -7
        // gives 2, so supplies are tried in the order 2, 0, 1. The token goes into the first empty
        // slot found. If every supply is full or missing, it is dropped as an item above the first
        // supply.
        int firstSupply = Math.floorMod(token.purpose().hashCode(), 3);
        for (int offset = 0; offset < 3; offset++) {
            int supply = (firstSupply + offset) % 3;
            BlockEntity container = level.m_7702_(PortraitSceneBuilder.supplyPosition(session, supply));
            if (!(container instanceof Container storage)) continue;
            for (int slot = 0; slot < storage.m_6643_(); slot++) {
                if (!storage.m_8020_(slot).m_41619_()) continue;
                storage.m_6836_(slot, createToken(token));
                container.m_6596_();
                return;
            }
        }

        BlockPos position = PortraitSceneBuilder.supplyPosition(session, firstSupply);
        ItemEntity dropped = new ItemEntity(
                level,
                position.m_123341_() + 0.5D,
                position.m_123342_() + 1.0D,
                position.m_123343_() + 0.5D,
                createToken(token)
        );
        dropped.m_32010_(20);
        level.m_7967_(dropped);
    }

    private ItemStack createToken(Token token) {
        // Tags the new stack with the session and purpose. Damageable items are made unbreakable
        // so a quest tool cannot wear out before its beat is done.
        ItemStack stack = QuestItemUtil.tag(new ItemStack(token.item(), token.count()), session.id());
        stack.m_41784_().m_128359_(QUEST_BEAT_TAG, token.purpose());
        if (stack.m_41763_()) stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }

    private boolean usableToken(ItemStack stack, Item required) {
        // Checks item type and session ownership only, so a session token of the right item still
        // counts when its purpose string differs.
        return stack.m_150930_(required) && QuestItemUtil.belongsTo(stack, session.id());
    }

    private boolean hasHeldOrEquippedToken(ServerPlayer player, Item required) {
        // A null requirement is met by anyone. Otherwise the token may be in either hand or in an
        // armor slot, but not elsewhere in the inventory.
        if (required == null) return true;
        if (usableToken(player.m_21205_(), required) || usableToken(player.m_21206_(), required)) return true;
        for (ItemStack armor : player.m_150109_().f_35975_) {
            if (usableToken(armor, required)) return true;
        }
        return false;
    }

    private void removePurposeItems(ServerLevel level, String purpose) {
        // A null or blank purpose is ignored so an empty string cannot match stray tags. The rest
        // sweeps online entered players, scene containers, entity equipment and dropped items
        // within 32 blocks, removing whole matching stacks and pruning nested ones.
        if (purpose == null || purpose.isBlank()) return;
        for (UUID id : this.session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) removePurposeItems(player, purpose);
        }
        for (Container container : sceneContainers(level)) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
				if (isPurpose(stack, purpose)) container.m_6836_(slot, ItemStack.f_41583_);
				else QuestItemUtil.removeNested(stack, nested -> isPurpose(nested, purpose));
            }
            container.m_6596_();
        }
        removePurposeFromEntityStorage(level, purpose);
        for (ItemEntity entity : level.m_45976_(ItemEntity.class, sceneBounds().m_82400_(32.0D))) {
			ItemStack stack = entity.m_32055_();
			if (isPurpose(stack, purpose)) entity.m_146870_();
			else if (QuestItemUtil.removeNested(stack, nested -> isPurpose(nested, purpose))) {
				entity.m_32045_(stack);
			}
        }
    }

    private void removePurposeItems(ServerPlayer player, String purpose) {
		// The cursor stack and menu slots are replaced, and changed slots notified, so the open
		// screen updates. Inventory lists are changed in place through removePurposeFromStack. The
		// Mary bag is written back slot by slot, including after a nested removal.
		if (isPurpose(player.f_36096_.m_142621_(), purpose)) {
			player.f_36096_.m_142503_(ItemStack.f_41583_);
		} else {
			QuestItemUtil.removeNested(player.f_36096_.m_142621_(),
				nested -> isPurpose(nested, purpose));
		}
        player.f_36096_.f_38839_.forEach(slot -> {
			if (isPurpose(slot.m_7993_(), purpose)) {
				slot.m_5852_(ItemStack.f_41583_);
				slot.m_6654_();
			} else if (QuestItemUtil.removeNested(slot.m_7993_(),
				nested -> isPurpose(nested, purpose))) {
				slot.m_6654_();
			}
		});
		for (ItemStack stack : player.m_150109_().f_35974_) removePurposeFromStack(stack, purpose);
		for (ItemStack stack : player.m_150109_().f_35976_) removePurposeFromStack(stack, purpose);
		for (ItemStack stack : player.m_150109_().f_35975_) removePurposeFromStack(stack, purpose);
		player.getCapability(MaryCapabilities.MARY).ifPresent(data -> {
			for (int i = 0; i < data.bag().getSlots(); i++) {
				ItemStack stack = data.bag().getStackInSlot(i);
				if (isPurpose(stack, purpose)) {
					data.bag().setStackInSlot(i, ItemStack.f_41583_);
				} else if (QuestItemUtil.removeNested(stack,
					nested -> isPurpose(nested, purpose))) {
					data.bag().setStackInSlot(i, stack);
				}
			}
		});
        player.m_150109_().m_6596_();
    }
	
	private void removePurposeFromStack(ItemStack stack, String purpose) {
		// Empties a matching stack by setting its count to zero instead of swapping it out,
		// because callers loop over the inventory lists and cannot replace elements there.
		if (isPurpose(stack, purpose)) stack.m_41764_(0);
		else QuestItemUtil.removeNested(stack, nested -> isPurpose(nested, purpose));
	}
	
	private void removePurposeFromEntityStorage(ServerLevel level, String purpose) {
		removeFromEntityStorage(level, stack -> isPurpose(stack, purpose));
	}
	
	private void removeSessionItemsFromEntityStorage(ServerLevel level) {
		removeFromEntityStorage(level, stack -> QuestItemUtil.belongsTo(stack, this.session.id()));
	}
	
	private void removeFromEntityStorage(ServerLevel level, Predicate<ItemStack> predicate) {
		// The search box is 32 blocks wider than the scene. Item frames get the emptied or pruned
		// stack set back, and each equipment slot of non-player living entities is checked and
		// written back the same way.
		for (Entity entity : level.m_6249_(null, sceneBounds().m_82400_(32.0D),
			candidate -> candidate instanceof ItemFrame
				|| candidate instanceof LivingEntity && !(candidate instanceof ServerPlayer))) {
			if (entity instanceof ItemFrame frame) {
				ItemStack stack = frame.m_31822_();
				if (predicate.test(stack)) frame.m_31805_(ItemStack.f_41583_);
				else if (QuestItemUtil.removeNested(stack, predicate)) frame.m_31805_(stack);
				continue;
			}
			if (entity instanceof LivingEntity living) {
				for (EquipmentSlot slot : EquipmentSlot.values()) {
					ItemStack stack = living.m_6844_(slot);
					if (predicate.test(stack)) living.m_8061_(slot, ItemStack.f_41583_);
					else if (QuestItemUtil.removeNested(stack, predicate)) {
						living.m_8061_(slot, stack);
					}
				}
			}
		}
	}
	
    private void removeQuestItems(ServerLevel level) {
        // Strips everything owned by this session, whatever its purpose: from online entered
        // players through QuestItemUtil.removeAll, from scene containers, from entity equipment
        // and from dropped items nearby.
        for (UUID id : this.session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) QuestItemUtil.removeAll(player, this.session.id());
        }
		for (Container container : sceneContainers(level)) {
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				ItemStack stack = container.m_8020_(slot);
				if (QuestItemUtil.belongsTo(stack, this.session.id())) {
					container.m_6836_(slot, ItemStack.f_41583_);
				} else QuestItemUtil.removeNested(stack,
					nested -> QuestItemUtil.belongsTo(nested, this.session.id()));
			}
			container.m_6596_();
		}
		removeSessionItemsFromEntityStorage(level);
		for (ItemEntity entity : level.m_45976_(ItemEntity.class, sceneBounds().m_82400_(32.0D))) {
			ItemStack stack = entity.m_32055_();
			if (QuestItemUtil.belongsTo(stack, this.session.id())) entity.m_146870_();
			else if (QuestItemUtil.removeNested(stack,
				nested -> QuestItemUtil.belongsTo(nested, this.session.id()))) {
				entity.m_32045_(stack);
			}
		}
    }

    private void reconcileActors(ServerLevel level) {
        // The pig scene subject is kept present for that theme on every sync. Past the last beat,
        // every other session actor is removed.
        if (spec.theme() == PortraitJourneySpec.Theme.PIGSCENE) ensurePigsceneSubject(level);
        PortraitJourneySpec.Beat beat = currentBeat();
        if (beat == null) {
            removeActors(level, null, spec.theme() == PortraitJourneySpec.Theme.PIGSCENE ? ROLE_PIGSCENE : null);
            return;
        }

        // Only dummy and ride beats need an actor. Every actor not tagged for the current beat and
        // role is removed, keeping the pig subject while the session is active, and the needed
        // actor is spawned when findSingleActor finds none.
        String desiredRole = switch (beat.trigger()) {
            case ATTACK_DUMMY -> ROLE_DUMMY;
            case RIDE_REACH -> ROLE_RIDE;
            default -> null;
        };
        removeActors(level, beat.id(), desiredRole);
        if (desiredRole == null) return;
        if (findSingleActor(level, desiredRole, beat.id()) != null) return;
        if (ROLE_DUMMY.equals(desiredRole)) spawnDummy(level, beat);
        else spawnRide(level, beat);
    }

    private void ensurePigsceneSubject(ServerLevel level) {
        // Spawned 14 blocks toward negative x and 10 toward positive z from the session origin,
        // tagged under the fixed beat id "subject" so findSingleActor can find it again.
        if (findSingleActor(level, ROLE_PIGSCENE, "subject") != null) return;
        Pig pig = EntityType.f_20510_.m_20615_(level);
        if (pig == null) return;
        tagActor(pig, ROLE_PIGSCENE, "subject");
        BlockPos start = session.origin().m_7918_(-14, 0, 10);
        pig.m_6034_(start.m_123341_() + 0.5D, start.m_123342_(), start.m_123343_() + 0.5D);
        pig.m_21530_();
        pig.m_20331_(true);
        pig.m_6593_(Component.m_237115_("entity.marypoppins.portrait_pig"));
        pig.m_20340_(true);
        level.m_7967_(pig);
    }

    private void resetPigsceneSubject(ServerLevel level) {
        // A live pig subject is moved back to the start offset in place rather than replaced. A
        // subject that is not a pig is discarded and a new pig spawned.
        Entity subject = findSingleActor(level, ROLE_PIGSCENE, "subject");
        if (subject instanceof Pig pig) {
            if (pig.m_21523_()) pig.m_21455_(true, true);
            pig.m_8127_();
            pig.m_20153_();
            BlockPos start = session.origin().m_7918_(-14, 0, 10);
            pig.m_6021_(start.m_123341_() + 0.5D, start.m_123342_(), start.m_123343_() + 0.5D);
            pig.m_20256_(Vec3.f_82478_);
            pig.f_19789_ = 0.0F;
        } else {
            if (subject != null) subject.m_146870_();
            ensurePigsceneSubject(level);
        }
    }

    private void spawnDummy(ServerLevel level, PortraitJourneySpec.Beat beat) {
        // The stand is placed at the beat block's centre and tagged for that beat. Its saved data
        // is read out, given a DisabledSlots value and loaded back, so the value is applied
        // through the entity's normal load path.
        BlockPos position = PortraitSceneBuilder.beatPosition(session, beat);
		ArmorStand stand = new ArmorStand(level,
			position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D);
		tagActor(stand, ROLE_DUMMY, beat.id());
		stand.m_20331_(true);
		stand.m_20242_(true);
		stand.m_31678_(true);
		stand.m_31675_(true);
        CompoundTag equipmentLock = stand.m_20240_(new CompoundTag());
        equipmentLock.m_128405_("DisabledSlots", 0x00FF_FFFF);
        stand.m_20258_(equipmentLock);
		stand.m_6593_(Component.m_237115_("entity.marypoppins.portrait_training_dummy"));
		stand.m_20340_(true);
        // Only the skeleton theme's "test_armored_dummy" beat wears the four armor pieces.
        if (usesArmoredDummy(spec.theme(), beat.id())) {
            stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
            stand.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42469_));
            stand.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42470_));
            stand.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42471_));
        }
		level.m_7967_(stand);
	}

	/**
	 * Allows a deadline to be added only to an active session that has none, so an existing
	 * deadline survives reloads and reconciles.
	 */
	static boolean shouldInitializeDeadline(
		PaintingSession.State sessionState, boolean hasDeadline
	) {
		return sessionState == PaintingSession.State.ACTIVE && !hasDeadline;
	}

    static boolean usesArmoredDummy(PortraitJourneySpec.Theme theme, String beatId) {
        return theme == PortraitJourneySpec.Theme.SKELETON
                && "test_armored_dummy".equals(beatId);
    }
	
    private void spawnRide(ServerLevel level, PortraitJourneySpec.Beat beat) {
        // The mount starts 6 blocks toward negative x from the target so the player has to ride it
        // there. One required item gives a pig; any other gives a boat.
        BlockPos target = PortraitSceneBuilder.beatPosition(session, beat);
        BlockPos start = target.m_7918_(-6, 0, 0);
        if (beat.requiredItem() == Items.f_42684_) {
            Pig pig = EntityType.f_20510_.m_20615_(level);
            if (pig == null) return;
            tagActor(pig, ROLE_RIDE, beat.id());
            pig.m_6034_(start.m_123341_() + 0.5D, start.m_123342_(), start.m_123343_() + 0.5D);
            pig.m_21530_();
            pig.m_20331_(true);
            pig.m_5853_(null);
            level.m_7967_(pig);
            return;
        }
        Boat boat = new Boat(level, start.m_123341_() + 0.5D, start.m_123342_(), start.m_123343_() + 0.5D);
        tagActor(boat, ROLE_RIDE, beat.id());
        boat.m_20331_(true);
        level.m_7967_(boat);
    }

    private Entity findSingleActor(ServerLevel level, String role, String beatId) {
        // If several entities share one identity, only the first is kept and the rest are
        // discarded, so a duplicate from a reload or race collapses back to one.
        List<Entity> matches = level.m_6249_(null, sceneBounds(),
                entity -> hasEntityIdentity(entity, role, beatId));
        if (matches.isEmpty()) return null;
        for (int index = 1; index < matches.size(); index++) matches.get(index).m_146870_();
        return matches.get(0);
    }

    private void removeActors(ServerLevel level, String keepBeat, String keepRole) {
        // An actor is kept only when it matches both keepBeat and keepRole, or it is the pig scene
        // subject in an active pig scene journey. Passing two nulls removes every other session
        // actor.
        for (Entity entity : level.m_6249_(null, sceneBounds(), this::belongsToSessionActor)) {
			String role = entity.getPersistentData().m_128461_(ENTITY_ROLE_TAG);
			String beat = entity.getPersistentData().m_128461_(ENTITY_BEAT_TAG);
			boolean keepCurrent = keepBeat != null && keepBeat.equals(beat)
					&& keepRole != null && keepRole.equals(role);
			boolean keepPigscene = ROLE_PIGSCENE.equals(role)
					&& spec.theme() == PortraitJourneySpec.Theme.PIGSCENE
					&& session.state() == PaintingSession.State.ACTIVE;
			if (!keepCurrent && !keepPigscene) entity.m_146870_();
		}
	}

    private void removeRoleActors(ServerLevel level, String roleToRemove) {
        for (Entity entity : level.m_6249_(null, sceneBounds(), this::belongsToSessionActor)) {
            if (roleToRemove.equals(entity.getPersistentData().m_128461_(ENTITY_ROLE_TAG))) entity.m_146870_();
        }
    }

	private void tagActor(Entity entity, String role, String beatId) {
		entity.getPersistentData().m_128362_(ENTITY_SESSION_TAG, session.id());
		entity.getPersistentData().m_128359_(ENTITY_ROLE_TAG, role);
		entity.getPersistentData().m_128359_(ENTITY_BEAT_TAG, beatId);
	}

    private boolean hasEntityIdentity(Entity entity, String role, String beatId) {
        // An entity matches only with this session's UUID plus an exact role and beat string.
        return belongsToSessionActor(entity)
                && role.equals(entity.getPersistentData().m_128461_(ENTITY_ROLE_TAG))
                && beatId.equals(entity.getPersistentData().m_128461_(ENTITY_BEAT_TAG));
    }

    private boolean belongsToSessionActor(Entity entity) {
        return entity.getPersistentData().m_128403_(ENTITY_SESSION_TAG)
                && session.id().equals(entity.getPersistentData().m_128342_(ENTITY_SESSION_TAG));
    }

    private ServerPlayer participantAt(ServerLevel level, PortraitJourneySpec.Beat beat, boolean mustSneak, boolean mustSwim) {
        // Uses the 1.25-block box of nearBeat. Sneak and swim are added only when asked for, and
        // either of the two water checks is enough for swimming.
        return onlineParticipants(level).stream()
                .filter(player -> nearBeat(player, beat, 1.25D))
                .filter(player -> !mustSneak || player.m_6144_())
                .filter(player -> !mustSwim || player.m_6069_() || player.m_20072_())
                .findFirst()
                .orElse(null);
    }

    private ServerPlayer lookingAtTarget(ServerLevel level, PortraitJourneySpec.Beat beat) {
        // The player must be using the session's required item. The target block's centre must lie
        // more than 1 block and at most 42 blocks from their eyes, and the view direction's dot
        // product with the unit direction to the target must be at least 0.985, a cone of roughly
        // ten degrees.
        Vec3 target = Vec3.m_82512_(PortraitSceneBuilder.beatPosition(session, beat));
        return onlineParticipants(level).stream()
                .filter(player -> player.m_6117_() && usableToken(player.m_21211_(), beat.requiredItem()))
                .filter(player -> {
                    Vec3 delta = target.m_82546_(player.m_146892_());
                    return delta.m_82556_() <= 42.0D * 42.0D && delta.m_82556_() > 1.0D
                            && player.m_20154_().m_82526_(delta.m_82541_()) >= 0.985D;
                }).findFirst().orElse(null);
    }

    private boolean nearBeat(Entity entity, PortraitJourneySpec.Beat beat, double horizontal) {
        // A box test rather than a sphere: within `horizontal` of the block centre on x and z, and
        // from 0.6 below to 2.1 above the block's base. For a target at y=64, feet between 63.4
        // and 66.1 count.
        BlockPos position = PortraitSceneBuilder.beatPosition(session, beat);
        return Math.abs(entity.m_20185_() - (position.m_123341_() + 0.5D)) <= horizontal
                && Math.abs(entity.m_20189_() - (position.m_123343_() + 0.5D)) <= horizontal
                && entity.m_20186_() >= position.m_123342_() - 0.6D
                && entity.m_20186_() <= position.m_123342_() + 2.1D;
    }

    private String pigGuidePurpose() {
        // Searches only the beats after the current one in this act and returns the first whose
        // required item is the guide item, or null.
        PortraitJourneySpec.Act act = currentAct();
        if (act == null) return null;
        for (int index = beatIndex() + 1; index < act.beats().size(); index++) {
            PortraitJourneySpec.Beat beat = act.beats().get(index);
            if (beat.requiredItem() == Items.f_42619_) return beat.id();
        }
        return null;
    }

    private boolean projectileMatches(Projectile projectile, PortraitJourneySpec.Beat beat) {
        // The projectile must carry this session's id and the current beat's id. An arrow then
        // needs only to be an arrow, while a thrown item must still be the required item carrying
        // the beat's purpose.
        if (!projectile.getPersistentData().m_128403_(PROJECTILE_SESSION_TAG)
                || !session.id().equals(projectile.getPersistentData().m_128342_(PROJECTILE_SESSION_TAG))
                || !beat.id().equals(projectile.getPersistentData().m_128461_(PROJECTILE_BEAT_TAG))) {
            return false;
        }
        if (beat.requiredItem() == Items.f_42411_) return projectile instanceof AbstractArrow;
        return projectile instanceof ThrowableItemProjectile thrown
                && thrown.m_7846_().m_150930_(beat.requiredItem())
                && isPurpose(thrown.m_7846_(), beat.id());
    }

    private boolean belongsToSessionProjectile(Projectile projectile) {
        return projectile.getPersistentData().m_128403_(PROJECTILE_SESSION_TAG)
                && session.id().equals(projectile.getPersistentData().m_128342_(PROJECTILE_SESSION_TAG));
    }

    private void removeProjectiles(ServerLevel level) {
        // Matches on the session tag alone, so projectiles from any beat, out to 32 blocks past
        // the scene, are removed.
        for (Projectile projectile : level.m_6443_(Projectile.class,
                sceneBounds().m_82400_(32.0D), this::belongsToSessionProjectile)) {
            projectile.m_146870_();
        }
    }

    private void announceObjective(ServerPlayer player) {
        // Nothing is shown once no current beat exists. Act and beat numbers are 1-based, so beat
        // index 0 of 4 shows as 1 of 4.
        PortraitJourneySpec.Act act = currentAct();
        PortraitJourneySpec.Beat beat = currentBeat();
        if (act == null || beat == null) return;
        player.m_5661_(Component.m_237110_(
                "message.marypoppins.journey.portrait.objective",
                Component.m_237115_(spec.actKey(actIndex())),
                beatIndex() + 1,
                act.beats().size()
        ), false);
    }

    private void showClue(ServerLevel level, ServerPlayer player) {
        // Names the current act and the current beat's marker block and adds particles above the
        // target. It does not change state or advance anything.
        PortraitJourneySpec.Beat beat = currentBeat();
        if (beat == null) return;
        BlockPos position = PortraitSceneBuilder.beatPosition(session, beat);
        player.m_5661_(Component.m_237110_(
                "message.marypoppins.journey.portrait.clue",
                Component.m_237115_(spec.actKey(actIndex())),
                Component.m_237115_(beat.marker().m_7705_())
        ), true);
        level.m_8767_(
                ParticleTypes.f_123810_,
                position.m_123341_() + 0.5D,
                position.m_123342_() + 1.1D,
                position.m_123343_() + 0.5D,
                18, 0.45D, 0.55D, 0.45D, 0.02D
        );
    }

    private void showMarker(ServerLevel level, PortraitJourneySpec.Beat beat) {
        BlockPos position = PortraitSceneBuilder.beatPosition(session, beat);
        level.m_8767_(
                ParticleTypes.f_123809_,
                position.m_123341_() + 0.5D,
                position.m_123342_() + 1.0D,
                position.m_123343_() + 0.5D,
                2, 0.25D, 0.35D, 0.25D, 0.01D
        );
    }

    /**
     * Linear scan across all acts; if two beats share a position, the first in spec order wins.
     */
    private PortraitJourneySpec.Beat beatAt(BlockPos position) {
        for (PortraitJourneySpec.Act act : spec.acts()) {
            for (PortraitJourneySpec.Beat beat : act.beats()) {
                if (PortraitSceneBuilder.beatPosition(session, beat).equals(position)) return beat;
            }
        }
        return null;
    }

    private PortraitJourneySpec.Act currentAct() {
        int index = actIndex();
        return index >= 0 && index < spec.acts().size() ? spec.acts().get(index) : null;
    }

    /**
     * Returns null when the act index is past the end, which happens only after the journey
     * finishes, or when the beat index is out of range.
     */
    private PortraitJourneySpec.Beat currentBeat() {
        PortraitJourneySpec.Act act = currentAct();
        int index = beatIndex();
        return act != null && index >= 0 && index < act.beats().size() ? act.beats().get(index) : null;
    }

    private int actIndex() {
        return state().m_128451_(ACT);
    }

    private int beatIndex() {
        return state().m_128451_(BEAT);
    }

    private long deadline() {
        return state().m_128454_(DEADLINE);
    }

    private boolean journeyFinished() {
        return actIndex() >= spec.acts().size();
    }

    /**
     * Creates the ROOT compound on demand, so every read or write through state() succeeds even
     * before reconcileState has run.
     */
    private CompoundTag state() {
        CompoundTag journey = session.journeyState();
        if (!journey.m_128425_(ROOT, 10)) journey.m_128365_(ROOT, new CompoundTag());
        return journey.m_128469_(ROOT);
    }

    private CompoundTag custodians() {
        CompoundTag state = state();
        if (!state.m_128425_(CUSTODIANS, 10)) state.m_128365_(CUSTODIANS, new CompoundTag());
        return state.m_128469_(CUSTODIANS);
    }

    /**
     * The max corner is pushed out by one on every axis so blocks on the far edge of the scene
     * fall inside the box.
     */
    private AABB sceneBounds() {
        return new AABB(
                PortraitSceneBuilder.BOUNDS.min(session.origin()),
                PortraitSceneBuilder.BOUNDS.max(session.origin()).m_7918_(1, 1, 1)
        );
    }

    /**
     * Keeps entered players who are connected, alive and in the given level, sorted by UUID so
     * "first matching player" is the same on every tick.
     */
    private List<ServerPlayer> onlineParticipants(ServerLevel level) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : this.session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null && player.m_6084_() && player.m_284548_() == level) players.add(player);
        }
        players.sort(Comparator.comparing(Entity::m_20148_));
        return players;
    }

    private void broadcast(ServerLevel level, Component message) {
        for (ServerPlayer player : onlineParticipants(level)) player.m_5661_(message, false);
    }

    private void broadcastOverlay(ServerLevel level, Component message) {
        for (ServerPlayer player : onlineParticipants(level)) {
            player.m_5661_(message, true);
        }
    }

    /**
     * Takes game time through the server rather than from the passed level, so deadlines set and
     * checked from different calls use one clock.
     */
    private long now(ServerLevel level) {
        return level.m_7654_().m_129783_().m_46467_();
    }

    private void changed(ServerLevel level) {
        PaintingSessionService.markChanged(level.m_7654_());
    }

    /**
     * Derived purpose strings sit alongside the beat id, for example beat "fire_arrow" yields
     * "fire_arrow.ammunition" and "fire_arrow.support".
     */
    private static String ammunitionPurpose(PortraitJourneySpec.Beat beat) {
        return beat.id() + ".ammunition";
    }

    private static String supportPurpose(PortraitJourneySpec.Beat beat) {
        return beat.id() + ".support";
    }

    /**
     * One kind of item that must exist for the current beat: the purpose tag that identifies it,
     * its item type and how many are created per reissue.
     */
    private record Token(String purpose, Item item, int count) {
    }
}
