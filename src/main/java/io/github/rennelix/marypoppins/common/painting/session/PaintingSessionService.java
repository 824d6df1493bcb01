/*
 * Runs the server side of painted-world journey sessions: building a session's scene, admitting
 * invited players, returning them to saved anchors, rewarding completion, and retiring the region
 * when a session ends or expires. Session records live in PaintingSessionSavedData, while each
 * player's active-session pointer and emergency anchor live in the MARY capability; most methods
 * reconcile these two views before acting. Scene building, resume and retirement wait for the
 * region's entity chunks: addTickets and loadCleanupBounds request the chunks, awaitEntityLoad
 * records a phase, and tick calls processPendingEntityLoad until the chunks are ready or the wait
 * times out. While such a phase is pending, shouldRejectLoadedEntity filters entities loading into
 * the region, and controller callbacks are gated on controllerInteractionsReady.
 */
package io.github.rennelix.marypoppins.common.painting.session;

import com.mojang.logging.LogUtils;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.capability.ReturnAnchor;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.painting.PaintingPortalManager;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourney;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneySceneBounds;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMastery;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMasteryService;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingSecretService;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession.EntityLoadPhase;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.common.world.PaintedWorld;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;

/**
 * Static-only service with no mutable fields; session state is held in saved data and player
 * capabilities, and the private constructor at the end prevents instances.
 */
public final class PaintingSessionService {

    /**
     * Experience given by rewardParticipant only when shouldGrantFirstCompletionXp reports a first
     * completion.
     */
    static final int FIRST_COMPLETION_XP = 100;
    /**
     * How long a pending entity load may wait for the region's entity chunks before
     * processPendingEntityLoad quarantines the session; 1200 ticks is one minute at 20 ticks per
     * second.
     */
    private static final long ENTITY_LOAD_TIMEOUT_TICKS = 1200L;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Persistent-data key holding the owning session UUID on the exit painting;
     * reconcileReturnPainting finds the painting by it, and it is also one of the owned-entity
     * tags.
     */
    public static final String RETURN_FRAME_TAG = "MaryPoppinsReturnSession";
    /**
     * Key set by markActiveSessionToss on item entities; during a rebuild, an item carrying the
     * current session's UUID here counts as session content and is not rejected on load.
     */
    private static final String ACTIVE_SESSION_TOSS_TAG = "MaryPoppinsActiveSessionToss";
    /**
     * Keys whose UUID value marks an entity as owned by a session: a matching UUID makes it this
     * session's content, a different UUID makes it foreign and removable.
     */
    private static final Set<String> OWNED_ENTITY_SESSION_TAGS = Set.of(RETURN_FRAME_TAG, "MaryPoppinsStageSession",
            "MaryPoppinsPortraitSession", "MaryPoppinsPortraitProjectileSession");
    /**
     * Chunk ticket type keyed by session UUID and ordered by UUID comparison, so each session's
     * tickets are added and removed independently of other sessions covering the same chunks.
     */
    private static final TicketType<UUID> SESSION_TICKET = TicketType.m_9462_("marypoppins_session",
            UUID::compareTo);

    /**
     * Builds a fresh session and its scene in the painted world and returns it without moving
     * anyone in; enter does that. Throws IllegalStateException when the painted level is missing,
     * before any record is created.
     */
    public static PaintingSession create(MinecraftServer server, PaintingJourneyDefinition journey,
            ServerPlayer leader, Collection<ServerPlayer> invited, UUID sourcePainting, ResourceLocation sourceDimension) {
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        if (painted == null) {
            throw new IllegalStateException("The painted_world dimension is unavailable");
        }
        // Session times come from the same level clock that tick, enter and complete read, so
        // expiresAt and the remaining-time checks compare like with like.
        long now = server.m_129783_().m_46467_();
        // A non-positive duration still gives a one-tick session: with now = 5000 and
        // durationTicks 0, expires is 5001.
        long expires = now + Math.max(1L, journey.durationTicks());
        PaintingSessionSavedData data = PaintingSessionSavedData.get(server);
        PaintingSession session = data.create(journey.journeyId(), journey.paintingVariant(), leader.m_20148_(), now, expires);
        for (ServerPlayer player : invited) {
            session.invited().add(player.m_20148_());
        }
        // The leader is added after the invitees, so the leader can always pass enter's invitation
        // check even when not listed in invited.
        session.invited().add(leader.m_20148_());
        if (sourcePainting != null) {
            session.setSource(sourcePainting, sourceDimension);
        }
        // Marks the new record dirty before touching the world; the second changed call below
        // covers state written by scene building and the controller.
        data.changed();
        // Tickets go on before the NEW load phase begins, so the region's chunks stay loaded until
        // processPendingEntityLoad finishes the load.
        addTickets(painted, session, journey);
        // From here, entities loading into the cleanup bounds are refused by
        // shouldRejectLoadedEntity, because NEW is one of its rejecting phases.
        session.awaitEntityLoad(PaintingSession.EntityLoadPhase.NEW, now, ENTITY_LOAD_TIMEOUT_TICKS);
        // Loads every chunk of the padded bounds so the entity sweep below reaches entities
        // already present anywhere in the region.
        AABB cleanupBounds = loadCleanupBounds(painted, session, journey);
        discardNonPlayerEntities(painted, cleanupBounds);
        // The scene is built between two sweeps: non-player entities are removed before it, and
        // item entities lying around after building are removed after it, so play starts without
        // dropped items.
        journey.buildScene(painted, session);
        discardLooseItems(painted, cleanupBounds);
        journey.createController(session).onStart(painted);
        // The exit painting is spawned last; if its placement check fails, reconcileReturnPainting
        // spawns another once the entity load completes.
        spawnReturnPainting(painted, session);
        data.changed();
        return session;
    }

    /**
     * Starts a solo session with no source painting. Refuses when the player already has an active
     * session or lacks the MARY capability, since the missing-capability case maps to true. The
     * entrance is closed right after the entry attempt, so nobody else can join.
     */
    public static boolean debugStart(ServerPlayer player, PaintingJourney journey) {
        if (player.getCapability(MaryCapabilities.MARY).map(data -> data.activeSession().isPresent()).orElse(true)) {
            return false;
        }
        PaintingSession session = create(player.f_8924_, journey, player, List.of(player), null, null);
        boolean entered = enter(player, session);
        session.closeEntrance();
        PaintingSessionSavedData.get(player.f_8924_).changed();
        return entered;
    }

    /**
     * Admits an invited player once: anyone already in joined is refused even after leaving, as
     * are sessions whose entrance is closed, that are awaiting a retirement load, cleaning up or
     * completed.
     */
    public static boolean enter(ServerPlayer player, PaintingSession session) {
        if (!session.invited().contains(player.m_20148_())
                || session.joined().contains(player.m_20148_())
                || !session.entranceOpen()
                || session.retirementLoadPending()
                || session.state() == PaintingSession.State.CLEANUP
                || session.state() == PaintingSession.State.COMPLETED) {
            return false;
        }
        ServerLevel painted = player.f_8924_.m_129880_(PaintedWorld.LEVEL_KEY);
        PaintingJourneyDefinition journey = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                .orElse(null);
        if (painted == null || journey == null) {
            return false;
        }
        // Single-element array lets the capability lambda report success; it stays false when the
        // capability is absent or the player already holds an active session.
        boolean[] allowed = {false};
        player.getCapability(MaryCapabilities.MARY).ifPresent(data -> {
            if (data.activeSession().isPresent()) {
                return;
            }
            // The anchor is captured before teleporting, so it records where the player stood
            // outside the painting; it is stored both on the player and in the session so
            // returnPlayer can recover either copy.
            ReturnAnchor anchor = ReturnAnchor.capture(player);
            data.setActiveSession(session.id());
            data.setEmergencyReturnAnchor(anchor);
            session.returnAnchors().put(player.m_20148_(), anchor);
            session.entered().add(player.m_20148_());
            session.joined().add(player.m_20148_());
            // Every entry passes the current time; PaintingSession decides how later entries
            // affect the recorded value.
            session.markFirstEntered(player.f_8924_.m_129783_().m_46467_());
            data.recordExcursionStarted(session.paintingVariant());
            // The first admitted player moves an OPEN session to ACTIVE, which lets tick run its
            // secrets and controller.
            if (session.state() == PaintingSession.State.OPEN) {
                session.setState(PaintingSession.State.ACTIVE);
            }
            PaintingSessionSavedData.get(player.f_8924_).changed();
            BlockPos entry = journey.entryPoint(session);
            // The +0.5 offsets centre the player on the entry block; rotation is set to zero on
            // arrival.
            player.m_264318_(painted, entry.m_123341_() + 0.5D, entry.m_123342_(), entry.m_123343_() + 0.5D,
                    Set.of(), 0.0F, 0.0F);
            player.m_5661_(Component.m_237115_("message.marypoppins.journey."
                    + session.journeyId().m_135815_() + ".started"), false);
            journey.createController(session).onPlayerEntered(painted, player);
            MaryRoleService.sync(player);
            allowed[0] = true;
        });
        return allowed[0];
    }

    /**
     * Sends a player out of whichever session holds them, back to a saved anchor or to the
     * overworld fallback when none survives. Returns false only when the capability is missing, or
     * when there is no session pointer, no session, no anchor and the player is outside the
     * painted world.
     */
    public static boolean returnPlayer(ServerPlayer player, boolean expired) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) {
            return false;
        }
        PaintingSessionSavedData saved = PaintingSessionSavedData.get(player.f_8924_);
        UUID sessionId = data.activeSession().orElse(null);
        ReturnAnchor emergency = data.emergencyReturnAnchor().orElse(null);
        PaintingSession referenced = sessionId == null ? null : saved.get(sessionId).orElse(null);
        PaintingSession membership = findSessionContaining(saved, player.m_20148_());
        // The pointed-to session is used only while it still holds the player as entered or
        // through an anchor; otherwise the first session listing them as entered is used, covering
        // a stale or missing pointer.
        PaintingSession session = referenced != null
                && (referenced.entered().contains(player.m_20148_()) || referenced.returnAnchors().containsKey(player.m_20148_()))
                ? referenced : membership;
        // When membership came from the search, the player is repointed to it and its anchor is
        // adopted as the emergency one if none was cached.
        if (session != null && !session.id().equals(sessionId)) {
            sessionId = session.id();
            data.setActiveSession(sessionId);
            ReturnAnchor recoveredAnchor = session.returnAnchors().get(player.m_20148_());
            if (emergency == null && recoveredAnchor != null) {
                emergency = recoveredAnchor;
                data.setEmergencyReturnAnchor(recoveredAnchor);
            }
        }
        if (session != null) {
            // Secrets and completion rewards are settled before leaving, so a returning player
            // still receives ones missed while offline; rewardParticipant skips players already
            // rewarded.
            deliverPendingSecrets(player, session);
        }
        if (session != null && session.completed() && player.m_6084_()) {
            rewardParticipant(player.f_8924_, session, player);
        }
        // Outside the painted world with no session and no anchor there is nowhere to send the
        // player; only a dangling pointer needs clearing, together with its quest items.
        if (session == null && emergency == null && !player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
            if (sessionId == null) {
                return false;
            }
            QuestItemUtil.removeAll(player, sessionId);
            data.clearActiveSession();
            data.clearEmergencyReturnAnchor();
            scrubDuplicateMemberships(player, saved, null);
            player.m_5661_(Component.m_237115_(expired
                    ? "message.marypoppins.journey.expired"
                    : "message.marypoppins.painting.returned"), false);
            MaryRoleService.sync(player);
            return true;
        }
        // The session's stored anchor is preferred over the cached emergency one.
        ReturnAnchor anchor = session == null
                ? emergency
                : session.returnAnchors().getOrDefault(player.m_20148_(), emergency);
        player.m_6915_();
        if (sessionId != null) {
            QuestItemUtil.removeAll(player, sessionId);
        }
        // The controller hears of the exit only while the session is not in CLEANUP and its
        // controller is ready, the same gating the notify methods use.
        if (session != null && session.state() != PaintingSession.State.CLEANUP
                && session.controllerInteractionsReady()) {
            ServerLevel painted = player.f_8924_.m_129880_(PaintedWorld.LEVEL_KEY);
            PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                    .ifPresent(journey -> {
                        if (painted != null) {
                            journey.createController(session).onPlayerExited(painted, player);
                        }
                    });
        }
        // With no anchor at all the player goes to the overworld fallback.
        if (anchor != null) {
            SafeTeleport.returnToAnchor(player, anchor);
        } else {
            SafeTeleport.fallbackOverworld(player);
        }
        data.clearActiveSession();
        data.clearEmergencyReturnAnchor();
        // Removing the last entered member of a closed session starts its cleanup; an open
        // entrance keeps the empty session for invitees still to come.
        if (session != null) {
            session.entered().remove(player.m_20148_());
            session.returnAnchors().remove(player.m_20148_());
            saved.changed();
            if (session.entered().isEmpty() && !session.entranceOpen()) {
                cleanup(player.f_8924_, session);
            }
        }
        // Strips the player from every other session, skipping the one just left, so no leftover
        // membership can pull them back on a later login.
        scrubDuplicateMemberships(player, saved, session);
        player.m_5661_(Component.m_237115_(expired
                ? "message.marypoppins.journey.expired"
                : "message.marypoppins.painting.returned"), false);
        MaryRoleService.sync(player);
        return true;
    }

    /**
     * Marks the session completed once; a repeat call stops at the state check. Entered players
     * who are online and alive are rewarded now; others are rewarded when returnPlayer or
     * recoverOnLogin later sees the completed session.
     */
    public static void complete(MinecraftServer server, PaintingSession session) {
        if (session.state() == PaintingSession.State.COMPLETED) {
            return;
        }
        // completionTimeTicks and successfulPartySize, which rewardParticipant records, come from
        // this call; the party size is the entered count at this moment.
        session.markCompleted(server.m_129783_().m_46467_(), session.entered().size());
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                .ifPresent(journey -> {
                    if (painted != null) {
                        journey.createController(session).onCompleted(painted);
                    }
                });
        PaintingSessionSavedData data = PaintingSessionSavedData.get(server);
        for (UUID id : List.copyOf(session.entered())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player != null && player.m_6084_()) {
                rewardParticipant(server, session, player);
            }
        }
        data.changed();
    }

    /**
     * Per-tick driver for all sessions: finishes pending entity loads, runs secrets and
     * controllers for active sessions, keeps players inside bounds, sends fade warnings and
     * retires expired sessions. It walks a copy because retirement and cleanup can remove records
     * mid-loop.
     */
    public static void tick(MinecraftServer server) {
        PaintingSessionSavedData data = PaintingSessionSavedData.get(server);
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        long now = server.m_129783_().m_46467_();
        for (PaintingSession session : List.copyOf(data.all())) {
            PaintingJourneyDefinition journey = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                    .orElse(null);
            if (painted != null && journey != null) {
                processPendingEntityLoad(data, painted, session, journey);
            }
            // processPendingEntityLoad may have finished a retirement and removed the record; a
            // removed session gets no further processing this tick.
            if (data.get(session.id()).isEmpty()) {
                continue;
            }
            // Game logic runs only for ACTIVE sessions whose resume or retirement load has
            // settled, so controllers never act on a region that is still loading.
            if (painted != null && session.state() == PaintingSession.State.ACTIVE
                    && !session.resumeLoadPending() && !session.retirementLoadPending()) {
                PaintingSecretService.tick(painted, session);
                if (journey != null) {
                    journey.createController(session).tick(painted);
                }
            }
            enforceBounds(server, session);
            long remaining = session.expiresAt() - now;
            // Warnings fire on exact remaining counts of one minute, thirty seconds and ten
            // seconds at 20 ticks per second: with expiresAt 10000 the first shows at tick 8800.
            if (remaining == 1200L || remaining == 600L || remaining == 200L) {
                String key = remaining == 1200L ? "message.marypoppins.journey.fade_first"
                        : remaining == 600L ? "message.marypoppins.journey.fade_second"
                        : "message.marypoppins.journey.fade_final";
                // Only online entered members receive the warning.
                for (UUID id : session.entered()) {
                    ServerPlayer player = server.m_6846_().m_11259_(id);
                    if (player != null) {
                        player.m_5661_(Component.m_237115_(key), true);
                    }
                }
            }
            // Expiry starts retirement first, which closes the entrance, then returns each live
            // member with the expired message; a session already awaiting its retirement load is
            // skipped so this runs once.
            if (remaining <= 0L && session.state() != PaintingSession.State.CLEANUP
                    && !session.retirementLoadPending()) {
                retireRegion(server, session);
                for (UUID id : List.copyOf(session.entered())) {
                    ServerPlayer player = server.m_6846_().m_11259_(id);
                    if (player != null && player.m_6084_()) {
                        returnPlayer(player, true);
                    }
                }
                // If every member has left and the record survived retirement, cleanup removes a
                // finished record; if retirement is still waiting for chunks, retireRegion returns
                // early and a later tick completes it.
                if (session.entered().isEmpty() && data.get(session.id()).isPresent()) {
                    cleanup(server, session);
                }
            }
        }
    }

    /** Rebuilds runtime scene/controller state for every persisted session. */
    public static void resumeSessions(MinecraftServer server) {
        PaintingSessionSavedData data = PaintingSessionSavedData.get(server);
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        long now = server.m_129783_().m_46467_();
        for (PaintingSession session : List.copyOf(data.all())) {
            PaintingJourneyDefinition journey = PaintingJourneyRegistry
                    .findDefinitionByJourneyId(session.journeyId()).orElse(null);
            // A session is invalid when its journey is unknown, the painted level is missing, or
            // its expiry has passed; with expiresAt 5000, a restart at tick 5000 already counts as
            // expired.
            boolean invalid = journey == null || painted == null || now >= session.expiresAt();
            // Sessions already in CLEANUP are dropped only once empty; a record with members stays
            // so those players are returned when they next log in.
            if (session.state() == PaintingSession.State.CLEANUP) {
                if (session.entered().isEmpty()) {
                    data.remove(session.id());
                }
                continue;
            }
            // A retirement that was waiting for chunks keeps its phase and is left for tick to
            // continue.
            if (session.retirementLoadPending()) {
                session.closeEntrance();
                continue;
            }
            if (invalid) {
                retireRegion(server, session);
                continue;
            }
            // After a restart no new entries are accepted, so a session with nobody inside is
            // cleaned up at once.
            session.closeEntrance();
            if (session.entered().isEmpty()) {
                cleanup(server, session);
                continue;
            }
            if (session.state() == PaintingSession.State.OPEN) {
                session.setState(PaintingSession.State.ACTIVE);
            }
            // Tickets are re-added for every resumed session before its load phase starts.
            addTickets(painted, session, journey);
            // A session interrupted mid-rebuild keeps REBUILD, under which
            // shouldRejectLoadedEntity still refuses foreign entities; any other phase becomes
            // RESUME, which refuses none.
            EntityLoadPhase phase = session.entityLoadPhase() == EntityLoadPhase.REBUILD
                    ? EntityLoadPhase.REBUILD
                    : EntityLoadPhase.RESUME;
            session.awaitEntityLoad(phase, now, ENTITY_LOAD_TIMEOUT_TICKS);
            loadCleanupBounds(painted, session, journey);
        }
        data.changed();
    }

    /** Superseded by {@link #resumeSessions(MinecraftServer)}. */
    @Deprecated
    public static void markStaleSessionsForCleanup(MinecraftServer server) {
        resumeSessions(server);
    }

    /**
     * Reconciles a logging-in player's pointer with the saved sessions. Returns true when the
     * player was returned or moved out, and false when they stay in a live session or there was
     * nothing to recover.
     */
    public static boolean recoverOnLogin(ServerPlayer player) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) return false;
        UUID active = data.activeSession().orElse(null);
        if (active == null) {
            PaintingSession orphan = findSessionContaining(PaintingSessionSavedData.get(player.f_8924_),
                    player.m_20148_());
            if (orphan != null) {
                // A membership may exist without the player's session pointer or
                // cached emergency anchor; restore both before the normal return.
                data.setActiveSession(orphan.id());
                ReturnAnchor anchor = orphan.returnAnchors().get(player.m_20148_());
                if (anchor != null) {
                    data.setEmergencyReturnAnchor(anchor);
                }
                deliverPendingSecrets(player, orphan);
                // rewardParticipant is guarded per player, so the repeat attempt inside
                // returnPlayer has no effect.
                if (orphan.completed()) {
                    rewardParticipant(player.f_8924_, orphan, player);
                }
                return returnPlayer(player, true);
            }
            if (player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
                // No session holds this player but they are still in the painted
                // world; send them back to the overworld.
                SafeTeleport.fallbackOverworld(player);
                data.clearEmergencyReturnAnchor();
                MaryRoleService.sync(player);
                return true;
            }
            return false;
        }
        PaintingSession session = PaintingSessionSavedData.get(player.f_8924_).get(active).orElse(null);
        if (session != null) {
            deliverPendingSecrets(player, session);
        }
        if (session != null && session.completed()) {
            rewardParticipant(player.f_8924_, session, player);
        }
        // A session is stale when missing, cleaning up, awaiting a retirement load or expired; a
        // live session that no longer lists the player as entered also sends them back, but with
        // the returned message instead of the expired one.
        boolean stale = session == null || session.state() == PaintingSession.State.CLEANUP
                || session.retirementLoadPending()
                || player.f_8924_.m_129783_().m_46467_() >= session.expiresAt();
        boolean missingMembership = session != null && !session.entered().contains(player.m_20148_());
        // A valid member still in the painted world stays, and the controller is told of them
        // again once it is ready; false signals that nobody was moved.
        if (!stale && !missingMembership
                && player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
            if (session.controllerInteractionsReady()) {
                PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                        .ifPresent(journey -> journey.createController(session)
                                .onPlayerEntered(player.m_284548_(), player));
            }
            return false;
        }
        return returnPlayer(player, stale);
    }

    /**
     * Marks session data dirty after a session was changed directly.
     */
    public static void markChanged(MinecraftServer server) {
        PaintingSessionSavedData.get(server).changed();
    }

    /**
     * Forwards a disconnect to the controller only for an entered member of a ready session; the
     * player's pointer and membership are left intact so recoverOnLogin can decide what happens
     * when they return.
     */
    public static void notifyPlayerDisconnected(ServerPlayer player) {
        UUID sessionId = player.getCapability(MaryCapabilities.MARY).resolve()
                .flatMap(MaryData::activeSession).orElse(null);
        if (sessionId == null) {
            return;
        }
        PaintingSession session = PaintingSessionSavedData.get(player.f_8924_).get(sessionId).orElse(null);
        ServerLevel painted = player.f_8924_.m_129880_(PaintedWorld.LEVEL_KEY);
        if (session != null && painted != null && session.entered().contains(player.m_20148_())) {
            if (!session.controllerInteractionsReady()) {
                return;
            }
            PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                    .ifPresent(journey -> journey.createController(session)
                            .onPlayerDisconnected(painted, player));
            return;
        }
    }

    /**
     * Forwards a toolkit use only from an entered member of an ACTIVE, ready session who is in the
     * painted world; any other use is dropped silently.
     */
    public static void notifyToolkitUsed(ServerPlayer player, ResourceLocation toolId) {
        if (!player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
            return;
        }
        UUID sessionId = player.getCapability(MaryCapabilities.MARY).resolve()
                .flatMap(MaryData::activeSession).orElse(null);
        if (sessionId == null) {
            return;
        }
        PaintingSession session = PaintingSessionSavedData.get(player.f_8924_).get(sessionId).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
                || !session.entered().contains(player.m_20148_())) {
            return;
        }
        if (!session.controllerInteractionsReady()) {
            return;
        }
        PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                .ifPresent(journey -> journey.createController(session)
                        .onToolkitUsed(player.m_284548_(), player, session, toolId));
    }

    /**
     * Decides whether a non-player entity loading into the painted world is refused. NEW, RETIRE
     * and QUARANTINED refuse everything inside a session's cleanup bounds, REBUILD keeps only this
     * session's content, and RESUME or a finished load refuses nothing.
     */
    public static boolean shouldRejectLoadedEntity(ServerLevel level, Entity entity) {
        if (entity instanceof Player || !level.m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
            return false;
        }
        // Entities loading into a session's cleanup envelope are rejected while that
        // session is being built, retired or quarantined; during a rebuild only
        // content that does not belong to the session is rejected.
        PaintingSessionSavedData data = PaintingSessionSavedData.get(level.m_7654_());
        for (PaintingSession session : data.all()) {
            EntityLoadPhase phase = session.entityLoadPhase();
            if (phase != EntityLoadPhase.NEW && phase != EntityLoadPhase.REBUILD
                    && phase != EntityLoadPhase.RETIRE && phase != EntityLoadPhase.QUARANTINED) {
                continue;
            }
            PaintingJourneyDefinition journey = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId()).orElse(null);
            // For NEW, RETIRE and QUARANTINED the phase test alone is true. Under REBUILD, an item
            // tossed with the current session's toss tag passes, while an entity tagged for
            // another session is refused.
            if (journey != null && cleanupBounds(session, journey).m_82393_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())
                    && (phase == EntityLoadPhase.QUARANTINED
                            || phase != EntityLoadPhase.REBUILD
                            || hasForeignOwnedEntityTag(entity, session.id())
                            || !belongsToSessionContent(entity, session.id()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean controllerInteractionsReady(PaintingSession session) {
        return session.controllerInteractionsReady();
    }

    /**
     * Tags an item entity with the session it was tossed in, so a later rebuild load accepts it as
     * this session's content.
     */
    public static void markActiveSessionToss(ItemEntity item, UUID sessionId) {
        item.getPersistentData().m_128362_(ACTIVE_SESSION_TOSS_TAG, sessionId);
    }

    /**
     * Records the journey's secret for everyone entered at the moment of discovery. Only the
     * painting variant's mastery secret counts, only from an entered member of an ACTIVE, ready
     * session, and only when captureSecretRecipients accepts the capture.
     */
    public static boolean discoverSecret(ServerPlayer player, ResourceLocation secretId) {
        if (!player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
            return false;
        }
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) {
            return false;
        }
        UUID sessionId = data.activeSession().orElse(null);
        if (sessionId == null) {
            return false;
        }
        PaintingSession session = PaintingSessionSavedData.get(player.f_8924_).get(sessionId).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
                || !session.entered().contains(player.m_20148_())
                || !session.controllerInteractionsReady()) {
            return false;
        }
        PaintingMastery.Definition mastery = PaintingMastery.find(session.paintingVariant()).orElse(null);
        // The recipient set passed in is a copy of entered, so players entering later are not part
        // of this discovery.
        if (mastery == null || !mastery.secretId().equals(secretId)
                || !session.captureSecretRecipients(secretId, Set.copyOf(session.entered()))) {
            return false;
        }
        PaintingSessionSavedData.get(player.f_8924_).changed();
        // Offline recipients are skipped here and receive the secret through deliverPendingSecrets
        // when they return or log in.
        for (UUID recipientId : session.secretRecipients(secretId)) {
            ServerPlayer recipient = player.f_8924_.m_6846_().m_11259_(recipientId);
            if (recipient != null) {
                deliverSecret(recipient, session, mastery);
            }
        }
        return true;
    }

    /**
     * Delivers every captured secret whose recipient set names this player; deliverSecret ignores
     * secrets already known, so repeat calls add nothing.
     */
    private static void deliverPendingSecrets(ServerPlayer player, PaintingSession session) {
        for (var entry : session.secretRecipientSnapshots().entrySet()) {
            if (!entry.getValue().contains(player.m_20148_())) {
                continue;
            }
            PaintingMastery.Definition mastery = PaintingMastery.find(session.paintingVariant()).orElse(null);
            if (mastery != null && mastery.secretId().equals(entry.getKey())) {
                deliverSecret(player, session, mastery);
            }
        }
    }

    /**
     * Grants one secret to one recipient with a chat message, particles and a sound. Returns false
     * when the capability is missing, the player is not among the recipients, or
     * discoverPaintingSecret reports nothing new, so the effects play once per player.
     */
    private static boolean deliverSecret(ServerPlayer player, PaintingSession session,
            PaintingMastery.Definition mastery) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null || !session.secretRecipients(mastery.secretId()).contains(player.m_20148_())) {
            return false;
        }
        if (!data.discoverPaintingSecret(session.paintingVariant(), mastery.secretId())) {
            return false;
        }
        player.m_5661_(Component.m_237110_("message.marypoppins.mastery.discovered",
                Component.m_237115_(mastery.nameKey())), false);
        // 18 particles centred one block above the player's feet, spread by the given offsets.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D,
                    player.m_20189_(), 18, 0.45D, 0.55D, 0.45D, 0.02D);
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.8F, 1.15F);
        // Mastery is reconciled after each new secret, as it is after each completion reward.
        PaintingMasteryService.reconcile(player);
        return true;
    }

    /**
     * Closes a session's entrance by id; an unknown id does nothing. With nobody inside the
     * session is retired at once; otherwise it ends when the last member leaves through
     * returnPlayer.
     */
    public static void closeEntrance(MinecraftServer server, UUID sessionId) {
        PaintingSessionSavedData.get(server).get(sessionId).ifPresent(session -> {
            session.closeEntrance();
            if (session.entered().isEmpty()) {
                cleanup(server, session);
            } else {
                PaintingSessionSavedData.get(server).changed();
            }
        });
    }

    /**
     * The record is removed directly only when it is already in CLEANUP with no load pending.
     */
    private static void cleanup(MinecraftServer server, PaintingSession session) {
        if (session.state() == PaintingSession.State.CLEANUP && !session.entityLoadPending()) {
            PaintingSessionSavedData.get(server).remove(session.id());
            return;
        }
        // The region's entity chunks must be loaded before it can be cleared,
        // so removal goes through retirement.
        retireRegion(server, session);
    }

    /**
     * Returns the first session listing the player as entered, or null; a stored anchor alone does
     * not count here.
     */
    private static PaintingSession findSessionContaining(PaintingSessionSavedData saved, UUID playerId) {
        return saved.all().stream()
                .filter(session -> session.entered().contains(playerId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Removes the player from every session except returnedFrom, dropping both entered membership
     * and anchor. Quest items for each affected session are taken from the player, and a session
     * emptied by the removal is cleaned up.
     */
    private static void scrubDuplicateMemberships(ServerPlayer player, PaintingSessionSavedData saved,
            PaintingSession returnedFrom) {
        for (PaintingSession other : List.copyOf(saved.all())) {
            if (returnedFrom != null && other.id().equals(returnedFrom.id())) {
                continue;
            }
            boolean removed = other.entered().remove(player.m_20148_());
            boolean removedAnchor = other.returnAnchors().remove(player.m_20148_()) != null;
            if (!removed && !removedAnchor) {
                continue;
            }
            QuestItemUtil.removeAll(player, other.id());
            saved.changed();
            // Only losing an entered member can empty a session; an anchor-only removal is saved
            // without triggering cleanup.
            if (removed && other.entered().isEmpty()) {
                cleanup(player.f_8924_, other);
            }
        }
    }

    /**
     * Starts tearing down a session's region. The entrance closes first so nobody enters during
     * retirement, and a retirement already waiting for its load returns without re-adding tickets.
     */
    private static void retireRegion(MinecraftServer server, PaintingSession session) {
        session.closeEntrance();
        if (session.retirementLoadPending()) {
            return;
        }
        PaintingSessionSavedData data = PaintingSessionSavedData.get(server);
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        PaintingJourneyDefinition journey = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                .orElse(null);
        // Without the level or the journey the region cannot be cleared, so the session jumps
        // straight to CLEANUP and is removed if empty.
        if (painted == null || journey == null) {
            session.finishEntityLoad();
            session.setState(PaintingSession.State.CLEANUP);
            data.changed();
            if (session.entered().isEmpty()) {
                data.remove(session.id());
            }
            return;
        }
        addTickets(painted, session, journey);
        session.awaitEntityLoad(EntityLoadPhase.RETIRE,
                server.m_129783_().m_46467_(), ENTITY_LOAD_TIMEOUT_TICKS);
        loadCleanupBounds(painted, session, journey);
        // Processed immediately, so when the entity chunks are already loaded the region is
        // cleared within this call; otherwise tick retries until the load finishes or times out.
        processPendingEntityLoad(data, painted, session, journey);
    }

    /**
     * Clears a retired region once its entity chunks are loaded: entities and container contents
     * go first, then the controller cleans up and the scene is cleared, and a second sweep removes
     * entities those two steps left or created. Tickets are released only after the region is
     * emptied.
     */
    private static void finishRetirement(PaintingSessionSavedData data, ServerLevel painted,
            PaintingSession session, PaintingJourneyDefinition journey, AABB cleanupBounds) {
        discardNonPlayerEntities(painted, cleanupBounds);
        clearContainerContents(painted, cleanupBounds);
        journey.createController(session).onCleanup(painted);
        journey.clearScene(painted, session);
        discardNonPlayerEntities(painted, cleanupBounds);
        session.finishEntityLoad();
        session.setState(PaintingSession.State.CLEANUP);
        removeTickets(painted, session, journey);
        data.changed();
        // Members still entered keep the CLEANUP record so they can be returned; the last
        // returnPlayer then removes it through cleanup.
        if (session.entered().isEmpty()) {
            data.remove(session.id());
        }
    }

    /**
     * Walks the block entities of every chunk covering the bounds and empties containers whose
     * block centre lies inside. A bounds minimum x of -40 gives chunk -3, because -40 >> 4 rounds
     * down to -3.
     */
    private static void clearContainerContents(ServerLevel level, AABB bounds) {
        BlockPos min = inclusiveMin(bounds);
        BlockPos max = inclusiveMax(bounds);
        int minChunkX = min.m_123341_() >> 4;
        int maxChunkX = max.m_123341_() >> 4;
        int minChunkZ = min.m_123343_() >> 4;
        int maxChunkZ = max.m_123343_() >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // The entries are copied first so emptying containers does not touch the map being
                // walked.
                for (var entry : List.copyOf(level.m_6325_(chunkX, chunkZ)
                        .m_62954_().entrySet())) {
                    BlockPos position = entry.getKey();
                    if (bounds.m_82393_(position.m_123341_() + 0.5D,
                            position.m_123342_() + 0.5D,
                            position.m_123343_() + 0.5D)
                            && entry.getValue() instanceof Container container) {
                        container.m_6211_();
                        container.m_6596_();
                    }
                }
            }
        }
    }

    /**
     * Places an exit painting of the session's variant at origin offset (0, 2, -19), facing south.
     * orElseThrow fails if the variant is absent from the registry, and the entity is added only
     * when its placement check passes.
     */
    private static void spawnReturnPainting(ServerLevel level, PaintingSession session) {
        ResourceKey<PaintingVariant> key = ResourceKey.m_135785_(Registries.f_256836_, session.paintingVariant());
        Holder<PaintingVariant> holder = level.m_9598_().m_175515_(Registries.f_256836_).m_203636_(key).orElseThrow();
        BlockPos anchor = session.origin().m_7918_(0, 2, -19);
        Painting painting = new Painting(level, anchor, Direction.SOUTH, holder);
        painting.m_20331_(true); // Invulnerable so the exit painting cannot be broken.
        // The session UUID under RETURN_FRAME_TAG lets reconciliation find the painting and makes
        // it owned rather than foreign content for this session.
        painting.getPersistentData().m_128362_(RETURN_FRAME_TAG, session.id());
        if (painting.m_7088_()) {
            level.m_7967_(painting);
        }
    }

    /**
     * Spawns this session's exit painting when none is found in the bounds, and discards every
     * match after the first when several exist.
     */
    private static void reconcileReturnPainting(ServerLevel level, PaintingSession session,
            AABB bounds) {
        List<Painting> frames = level.m_6443_(Painting.class, bounds,
                painting -> painting.getPersistentData().m_128403_(RETURN_FRAME_TAG)
                        && session.id().equals(painting.getPersistentData().m_128342_(RETURN_FRAME_TAG)));
        if (frames.isEmpty()) {
            spawnReturnPainting(level, session);
            return;
        }
        // Keep one return painting and discard any duplicates.
        for (int index = 1; index < frames.size(); index++) {
            // Index 0 is kept, so which copy survives follows the order the level returns them in.
            frames.get(index).m_146870_();
        }
    }

    /**
     * Rewards a player for a completed session at most once, tracked by the session's rewarded
     * set. The advancement id is marypoppins:complete_ plus the journey path.
     */
    private static void rewardParticipant(MinecraftServer server, PaintingSession session, ServerPlayer player) {
        if (!session.rewarded().add(player.m_20148_())) {
            return;
        }
        String path = session.journeyId().m_135815_();
        ResourceLocation advancementId = ResourceLocation.fromNamespaceAndPath(
                "marypoppins", "complete_" + path);
        // Read before the award below, so the award itself cannot make this completion look like a
        // repeat.
        boolean alreadyAdvanced = MaryRoleService.hasAward(player, advancementId);
        boolean firstRecordedCompletion = player.getCapability(MaryCapabilities.MARY)
                .map(data -> data.recordJourneyCompleted(session.journeyId(), session.paintingVariant(),
                        session.completionTimeTicks(), session.successfulPartySize()))
                .orElse(false);
        // A missing capability yields false for the recorded completion, so no XP is given.
        boolean firstCompletion = shouldGrantFirstCompletionXp(firstRecordedCompletion, alreadyAdvanced);
        if (firstCompletion) {
            player.m_6756_(FIRST_COMPLETION_XP);
        }
        MaryRoleService.award(player, advancementId);
        PaintingMasteryService.reconcile(player);
        player.m_5661_(Component.m_237115_("title.marypoppins.journey." + path + ".completed"), false);
        player.m_5661_(Component.m_237115_("subtitle.marypoppins.journey." + path + ".completed"), true);
        // Pitch 1.0 marks a first completion, 0.8 a repeat.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_,
                SoundSource.PLAYERS, 0.8F, firstCompletion ? 1.0F : 0.8F);
        PaintingSessionSavedData.get(server).changed();
    }

    /**
     * Both conditions must hold: (true, false) grants XP, while (true, true), where the
     * advancement already exists, and (false, false) do not.
     */
    static boolean shouldGrantFirstCompletionXp(boolean firstRecordedCompletion,
            boolean alreadyAdvanced) {
        return firstRecordedCompletion && !alreadyAdvanced;
    }

    private static void addTickets(ServerLevel level, PaintingSession session, PaintingJourneyDefinition journey) {
        ticket(level, session, journey, true);
    }

    private static void removeTickets(ServerLevel level, PaintingSession session,
            PaintingJourneyDefinition journey) {
        ticket(level, session, journey, false);
    }

    /**
     * Adds or removes a level-0 session ticket on every chunk under the cleanup bounds. Both
     * directions derive the range from the same bounds, so removal matches what was added while
     * the journey's scene bounds and the session origin stay the same.
     */
    private static void ticket(ServerLevel level, PaintingSession session, PaintingJourneyDefinition journey, boolean add) {
        AABB bounds = cleanupBounds(session, journey);
        BlockPos min = inclusiveMin(bounds);
        BlockPos max = inclusiveMax(bounds);
        int minX = min.m_123341_() >> 4;
        int maxX = max.m_123341_() >> 4;
        int minZ = min.m_123343_() >> 4;
        int maxZ = max.m_123343_() >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                if (add) {
                    level.m_7726_().m_8387_(SESSION_TICKET, chunk, 0, session.id());
                } else {
                    level.m_7726_().m_8438_(SESSION_TICKET, chunk, 0, session.id());
                }
            }
        }
    }

    /**
     * Loads every chunk under the cleanup bounds and returns those bounds for the caller's sweeps.
     */
    private static AABB loadCleanupBounds(ServerLevel level, PaintingSession session,
            PaintingJourneyDefinition journey) {
        AABB bounds = cleanupBounds(session, journey);
        loadChunks(level, inclusiveMin(bounds), inclusiveMax(bounds));
        return bounds;
    }

    private static AABB cleanupBounds(PaintingSession session, PaintingJourneyDefinition journey) {
        // The scene bounds padded on every side, so cleanup also reaches content
        // just outside the scene itself.
        PaintingJourneySceneBounds bounds = journey.sceneBounds();
        BlockPos min = bounds.min(session.origin()).m_7918_(-32, -32, -32);
        // With scene min (0, 60, 0) and max (10, 70, 10), the box runs from (-32, 28, -32) to (43,
        // 103, 43); its exclusive maximum makes the last block (42, 102, 42), so chunks -2 to 2 on
        // each axis are covered.
        BlockPos max = bounds.max(session.origin()).m_7918_(33, 33, 33);
        return new AABB(min, max);
    }

    /**
     * Discards every non-player entity in the bounds; passing null as the source excludes no
     * entity beyond the player filter.
     */
    private static void discardNonPlayerEntities(ServerLevel level, AABB bounds) {
        for (Entity entity : level.m_6249_((Entity) null, bounds, candidate -> !(candidate instanceof Player))) {
            entity.m_146870_();
        }
    }

    /**
     * Discards only item entities; create uses it after scene building.
     */
    private static void discardLooseItems(ServerLevel level, AABB bounds) {
        for (ItemEntity entity : level.m_45976_(ItemEntity.class, bounds)) {
            entity.m_146870_();
        }
    }

    /**
     * Advances a pending entity load once the region's entity chunks are ready. QUARANTINED waits
     * indefinitely, a load that times out is quarantined, RETIRE finishes retirement, and NEW,
     * REBUILD and RESUME purge foreign content, ensure the exit painting and end the load.
     */
    private static void processPendingEntityLoad(PaintingSessionSavedData data, ServerLevel level,
            PaintingSession session, PaintingJourneyDefinition journey) {
        if (!session.entityLoadPending()) {
            return;
        }
        AABB bounds = cleanupBounds(session, journey);
        EntityLoadPhase phase = session.entityLoadPhase();
        if (phase == EntityLoadPhase.QUARANTINED) {
            return;
        }
        // Until every entity chunk in the bounds is loaded the load only waits, checking the
        // timeout set when awaitEntityLoad began.
        if (!areEntityChunksLoaded(level, bounds)) {
            long now = level.m_7654_().m_129783_().m_46467_();
            if (!session.entityLoadTimedOut(now)) {
                return;
            }
            LOGGER.error(
                    "Timed out waiting for painted-session entity chunks; quarantining session {} in phase {}",
                    session.id(), phase);
            // Participants are copied before quarantine because returnPlayer removes each one from
            // entered during the loop.
            List<UUID> participants = List.copyOf(session.entered());
            // Quarantine shuts the entrance and portal, detaches the source painting and releases
            // tickets; the session then stays QUARANTINED, where this method returns early and
            // shouldRejectLoadedEntity keeps refusing entities in its bounds.
            session.closeEntrance();
            PaintingPortalManager.closeSession(level.m_7654_(), session.id());
            session.detachSource();
            session.quarantineEntityLoad();
            removeTickets(level, session, journey);
            data.changed();
            for (UUID playerId : participants) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
                if (player != null && player.m_6084_()) {
                    returnPlayer(player, true);
                }
            }
            return;
        }
        // Retirement skips the foreign-content pass, since finishRetirement clears everything in
        // the bounds anyway.
        if (phase == EntityLoadPhase.RETIRE) {
            finishRetirement(data, level, session, journey, bounds);
            return;
        }

        removeForeignSessionContent(level, bounds, session, journey);
        // onResume runs only for REBUILD and RESUME, after foreign content has been removed.
        boolean resumed = phase == EntityLoadPhase.REBUILD || phase == EntityLoadPhase.RESUME;
        if (resumed) {
            journey.createController(session).onResume(level);
        }
        reconcileReturnPainting(level, session, bounds);
        // The load is marked finished before members are announced to the controller again.
        session.finishEntityLoad();
        if (resumed) {
            for (UUID playerId : session.entered()) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
                // Only members already in the painted level are announced again; recoverOnLogin
                // and enforceBounds handle the others.
                if (player != null && player.m_9236_() == level) {
                    journey.createController(session).onPlayerEntered(level, player);
                }
            }
        }
        data.changed();
    }

    /**
     * Strips content belonging to other sessions from this session's cleanup bounds. Entities
     * tagged for another session are discarded, as are this session's own tagged entities lying
     * outside the scene. Item entities, frames, equipment and entity containers lose foreign quest
     * stacks, nested ones included, and block containers are purged only inside the scene bounds.
     */
    private static void removeForeignSessionContent(ServerLevel level, AABB bounds,
            PaintingSession session, PaintingJourneyDefinition journey) {
        UUID sessionId = session.id();
        for (Entity entity : level.m_6249_((Entity) null, bounds,
                candidate -> !(candidate instanceof Player))) {
            if (hasForeignOwnedEntityTag(entity, sessionId)) {
                entity.m_146870_();
                continue;
            }
            if (hasCurrentOwnedEntityTag(entity, sessionId)
                    && !journey.sceneBounds().contains(session.origin(),
                            entity.m_20185_(), entity.m_20186_(), entity.m_20189_())) {
                // Owned by this session but lying outside the scene itself.
                entity.m_146870_();
                continue;
            }
            // An item entity whose own stack is foreign is discarded; otherwise only nested
            // foreign items are removed and the stack is written back.
            if (entity instanceof ItemEntity item) {
                ItemStack stack = item.m_32055_();
                if (hasOtherSessionQuestTag(stack, sessionId)) {
                    item.m_146870_();
                } else if (removeForeignNestedQuestItems(stack, sessionId)) {
                    item.m_32045_(stack);
                }
                continue;
            }
            // Frames do not stop at a continue, so they also pass through the living and container
            // checks below, each of which applies only to its own entity type.
            if (entity instanceof ItemFrame frame) {
                ItemStack stack = frame.m_31822_();
                if (hasOtherSessionQuestTag(stack, sessionId)) {
                    frame.m_31805_(ItemStack.f_41583_);
                } else if (removeForeignNestedQuestItems(stack, sessionId)) {
                    frame.m_31805_(stack);
                }
            }
            if (entity instanceof LivingEntity living) {
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = living.m_6844_(slot);
                    if (hasOtherSessionQuestTag(stack, sessionId)) {
                        living.m_8061_(slot, ItemStack.f_41583_);
                    } else if (removeForeignNestedQuestItems(stack, sessionId)) {
                        living.m_8061_(slot, stack);
                    }
                }
            }
            if (entity instanceof Container container) {
                purgeForeignQuestItems(container, sessionId);
            }
        }

        PaintingJourneySceneBounds scene = journey.sceneBounds();
        for (BlockPos position : BlockPos.m_121940_(scene.min(session.origin()),
                scene.max(session.origin()))) {
            // Only block entities inside the scene itself are checked; the padded margin is
            // covered by the entity pass above.
            if (level.m_7702_(position) instanceof Container container) {
                purgeForeignQuestItems(container, sessionId);
            }
        }
    }

    /**
     * True when any owned-entity key holds a UUID other than sessionId; an entity with none of
     * these keys is never foreign.
     */
    private static boolean hasForeignOwnedEntityTag(Entity entity, UUID sessionId) {
        return OWNED_ENTITY_SESSION_TAGS.stream().anyMatch(key ->
                entity.getPersistentData().m_128403_(key)
                        && !sessionId.equals(entity.getPersistentData().m_128342_(key)));
    }

    private static boolean hasCurrentOwnedEntityTag(Entity entity, UUID sessionId) {
        return OWNED_ENTITY_SESSION_TAGS.stream().anyMatch(key ->
                entity.getPersistentData().m_128403_(key)
                        && sessionId.equals(entity.getPersistentData().m_128342_(key)));
    }

    /**
     * True for entities carrying this session's owned tag, items tossed during this session, or
     * anything holding a stack tagged for it, directly or nested, as its item, frame content,
     * equipment or container slot.
     */
    private static boolean belongsToSessionContent(Entity entity, UUID sessionId) {
        if (hasCurrentOwnedEntityTag(entity, sessionId)) {
            return true;
        }
        if (entity instanceof ItemEntity item) {
            // The toss-tag presence and match form one term, which is ORed with the stack check.
            return item.getPersistentData().m_128403_(ACTIVE_SESSION_TOSS_TAG)
                    && sessionId.equals(item.getPersistentData().m_128342_(ACTIVE_SESSION_TOSS_TAG))
                    || stackBelongsToSession(item.m_32055_(), sessionId);
        }
        if (entity instanceof ItemFrame frame
                && stackBelongsToSession(frame.m_31822_(), sessionId)) {
            return true;
        }
        if (entity instanceof LivingEntity living) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (stackBelongsToSession(living.m_6844_(slot), sessionId)) {
                    return true;
                }
            }
        }
        if (entity instanceof Container container) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                if (stackBelongsToSession(container.m_8020_(slot), sessionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A stack belongs when it, or any item nested inside it, carries this session's quest tag.
     */
    private static boolean stackBelongsToSession(ItemStack stack, UUID sessionId) {
        return QuestItemUtil.belongsTo(stack, sessionId)
                || QuestItemUtil.containsNested(stack, nested ->
                        QuestItemUtil.belongsTo(nested, sessionId));
    }

    /**
     * Empties slots holding another session's quest stack and rewrites slots whose nested foreign
     * items were stripped; the container is marked changed once at the end, even when no slot
     * changed.
     */
    private static void purgeForeignQuestItems(Container container, UUID sessionId) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (hasOtherSessionQuestTag(stack, sessionId)) {
                container.m_6836_(slot, ItemStack.f_41583_);
            } else if (removeForeignNestedQuestItems(stack, sessionId)) {
                // Write the stack back after its nested foreign items were removed.
                container.m_6836_(slot, stack);
            }
        }
        container.m_6596_();
    }

    private static boolean removeForeignNestedQuestItems(ItemStack stack, UUID sessionId) {
        return QuestItemUtil.removeNested(stack,
                nested -> hasOtherSessionQuestTag(nested, sessionId));
    }

    /**
     * True only for a stack whose tag holds a MaryPoppinsQuestSession UUID different from
     * sessionId; untagged stacks and this session's own stacks are kept.
     */
    private static boolean hasOtherSessionQuestTag(ItemStack stack, UUID sessionId) {
        return stack.m_41782_()
                && stack.m_41783_().m_128403_("MaryPoppinsQuestSession")
                && !sessionId.equals(stack.m_41783_().m_128342_("MaryPoppinsQuestSession"));
    }

    /**
     * Runs the level's entity-loaded check on every chunk in the bounds' range and stops at the
     * first failure.
     */
    private static boolean areEntityChunksLoaded(ServerLevel level, AABB bounds) {
        BlockPos min = inclusiveMin(bounds);
        BlockPos max = inclusiveMax(bounds);
        int minX = min.m_123341_() >> 4;
        int maxX = max.m_123341_() >> 4;
        int minZ = min.m_123343_() >> 4;
        int maxZ = max.m_123343_() >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!level.m_143319_(ChunkPos.m_45589_(x, z))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Block containing the box's minimum corner.
     */
    private static BlockPos inclusiveMin(AABB bounds) {
        return BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_);
    }

    private static BlockPos inclusiveMax(AABB bounds) {
        // The box's maximum is exclusive, so step back one block on each axis.
        return BlockPos.m_274561_(bounds.f_82291_ - 1.0D,
                bounds.f_82292_ - 1.0D, bounds.f_82293_ - 1.0D);
    }

    /**
     * Requests every chunk in the inclusive range from the level, so any chunk not yet present is
     * loaded.
     */
    private static void loadChunks(ServerLevel level, BlockPos min, BlockPos max) {
        int minX = min.m_123341_() >> 4;
        int maxX = max.m_123341_() >> 4;
        int minZ = min.m_123343_() >> 4;
        int maxZ = max.m_123343_() >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.m_6325_(x, z);
            }
        }
    }

    /**
     * Keeps entered players inside the journey's participant bounds. Offline members are skipped,
     * members found in another dimension are returned, and anyone outside the bounds is teleported
     * back to the entry point with their velocity zeroed.
     */
    private static void enforceBounds(MinecraftServer server, PaintingSession session) {
        PaintingJourneyDefinition journey = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                .orElse(null);
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        if (journey == null || painted == null || session.state() == PaintingSession.State.CLEANUP) {
            return;
        }
        PaintingJourneySceneBounds bounds = journey.participantBounds();
        for (UUID id : List.copyOf(session.entered())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) {
                continue;
            }
            if (!player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
                // The player has left the painted world; end their membership.
                returnPlayer(player, false);
                continue;
            }
            boolean outside = !bounds.contains(session.origin(), player.m_20185_(), player.m_20186_(),
                    player.m_20189_());
            if (outside) {
                BlockPos entry = journey.entryPoint(session);
                player.m_264318_(painted, entry.m_123341_() + 0.5D, entry.m_123342_(), entry.m_123343_() + 0.5D,
                        Set.of(), 0.0F, 0.0F);
                player.m_20334_(0.0D, 0.0D, 0.0D);
            }
        }
    }

    private PaintingSessionService() {}
}
