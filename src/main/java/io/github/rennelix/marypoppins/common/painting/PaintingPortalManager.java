/*
 * Tracks the painting portals opened on each server and the session each portal leads into. open
 * checks that the opener leads their party, picks invitees by range and party limit, creates the
 * session through PaintingSessionService and records the portal with a closing time. enter sends a
 * player who uses the painting into that session while the portal is open and the player is
 * invited. tick closes entrances that have expired, and closeSession and clear drop records when a
 * session ends or a server's table is no longer needed.
 */
package io.github.rennelix.marypoppins.common.painting;

import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourney;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionSavedData;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.party.OutingPartySavedData;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.Painting;

public final class PaintingPortalManager {
    /**
     * closesAt is a game time in ticks, compared with the current time in both enter and tick.
     */
    private record OpenPortal(UUID paintingId, UUID sessionId, long closesAt) {}

    /**
     * The map is keyed by server object identity, so each server instance gets its own table of
     * portals keyed by painting UUID.
     */
    private static final Map<MinecraftServer, Map<UUID, OpenPortal>> OPEN = new IdentityHashMap<>();

    public static boolean hasOpenPortal(MinecraftServer server, UUID paintingId) {
        return OPEN.getOrDefault(server, Map.of()).containsKey(paintingId);
    }

    public static boolean open(ServerPlayer mary, Painting painting, PaintingJourney journey) {
        MinecraftServer server = mary.f_8924_;
        // The table is created on demand, while hasOpenPortal reads it through getOrDefault, so a
        // query never creates one.
        Map<UUID, OpenPortal> portals = OPEN.computeIfAbsent(server, ignored -> new HashMap<>());
        // Only one portal can exist per painting, and a second open on the same painting fails
        // before any party or session work is done.
        if (portals.containsKey(painting.m_20148_())) {
            return false;
        }

        double radius = MaryPoppinsConfig.PAINTING_INVITATION_RADIUS.get();
        int partyLimit = MaryPoppinsConfig.MAX_EXCURSION_PARTY_SIZE.get();
        long now = server.m_129783_().m_46467_();
        // A null party means the opener has no party, in which case only the opener is considered
        // for invitation.
        OutingPartySavedData.PartyView party = OutingPartySavedData.get(server)
                .status(mary.m_20148_(), now).orElse(null);
        // Only the party leader may open a portal for a party, and the party is refreshed at the
        // same time value only once that check has passed.
        if (party != null && !party.leader().equals(mary.m_20148_())) {
            mary.m_5661_(Component.m_237115_("message.marypoppins.painting.party_leader_only"), true);
            return false;
        }
        if (party != null) {
            OutingPartySavedData.get(server).refresh(mary.m_20148_(), now);
        }
        List<UUID> acceptedParty = party == null ? List.of(mary.m_20148_()) : party.members();
        List<ServerPlayer> invited = new ArrayList<>();
        // A member is skipped when the lookup returns null, when they are in another level, or
        // when they are beyond the radius. The squared distance is compared with radius squared,
        // so a radius of 8 admits a squared distance of up to 64.
        for (UUID memberId : acceptedParty) {
            ServerPlayer member = server.m_6846_().m_11259_(memberId);
            if (member == null || member.m_9236_() != painting.m_9236_()
                    || member.m_20280_(painting) > radius * radius) {
                continue;
            }
            invited.add(member);
        }
        // The opener gets the sort key -1, which is below any squared distance, so they always
        // sort first and the others follow nearest first. Truncating to the limit therefore drops
        // the farthest members.
        invited.sort(Comparator.comparingDouble(candidate ->
                candidate == mary ? -1.0D : candidate.m_20280_(painting)));
        if (invited.size() > partyLimit) {
            invited = new ArrayList<>(invited.subList(0, partyLimit));
        }
        // The opener can be missing from the list if they are out of range of the painting. In
        // that case the last, farthest entry is dropped when the list is full, and the opener is
        // put in front. For example, with a limit of 4 and four others, the result is the opener
        // plus the three nearest.
        if (!invited.contains(mary)) {
            if (invited.size() == partyLimit) {
                invited.remove(invited.size() - 1);
            }
            invited.add(0, mary);
        }
        // Counts party members who were not invited, whether they were out of range or cut by the
        // limit. For example, a party of 5 with 3 invited gives 2. The value is clamped at zero
        // because, without a party, the opener can be added beyond the one-entry list.
        int absentPartyMembers = Math.max(0, acceptedParty.size() - invited.size());
        // create can throw IllegalStateException. Because the portal is stored only after create
        // returns, a failure records nothing and only reports that the session is unavailable.
        try {
            PaintingSession session = PaintingSessionService.create(server, journey, mary, invited,
                    painting.m_20148_(), painting.m_9236_().m_46472_().m_135782_());
            // Seconds are converted to ticks at 20 per second, so 30 seconds closes the portal 600
            // ticks after the painting level's current time.
            long closesAt = ((ServerLevel) painting.m_9236_()).m_46467_()
                    + MaryPoppinsConfig.PORTAL_OPEN_SECONDS.get() * 20L;
            portals.put(painting.m_20148_(), new OpenPortal(painting.m_20148_(), session.id(), closesAt));
            for (ServerPlayer player : invited) {
                player.m_5661_(Component.m_237110_(
                        "message.marypoppins.painting.invitation", mary.m_5446_()), true);
            }
            if (absentPartyMembers > 0) {
                mary.m_5661_(Component.m_237110_(
                        "message.marypoppins.painting.party_out_of_range",
                        absentPartyMembers), true);
            }
            mary.m_5661_(Component.m_237115_("message.marypoppins.painting.opened"), true);
            ServerLevel level = (ServerLevel) painting.m_9236_();
            level.m_8767_(ParticleTypes.f_123809_, painting.m_20185_(), painting.m_20186_() + 0.5,
                    painting.m_20189_(), 24, 0.7, 0.7, 0.7, 0.03);
            level.m_5594_(null, painting.m_20183_(), SoundEvents.f_12049_, SoundSource.PLAYERS,
                    0.8F, 1.25F);
            return true;
        } catch (IllegalStateException exception) {
            mary.m_5661_(Component.m_237115_("message.marypoppins.painting.session_unavailable"), false);
            return false;
        }
    }

    /**
     * Returns false only when no portal is recorded for this painting on this server. Every other
     * path, including each refusal, returns true after sending the player a status message.
     */
    public static boolean enter(ServerPlayer player, Painting painting) {
        Map<UUID, OpenPortal> portals = OPEN.get(player.f_8924_);
        if (portals == null) {
            return false;
        }
        OpenPortal portal = portals.get(painting.m_20148_());
        if (portal == null) {
            return false;
        }
        long now = ((ServerLevel) painting.m_9236_()).m_46467_();
        // Expiry is checked here as well as in tick, so a use that arrives after closesAt but
        // before the next tick still closes the entrance.
        if (now >= portal.closesAt()) {
            portals.remove(painting.m_20148_());
            PaintingSessionService.closeEntrance(player.f_8924_, portal.sessionId());
            player.m_5661_(Component.m_237115_("message.marypoppins.painting.closed"), true);
            return true;
        }
        PaintingSession session = PaintingSessionSavedData.get(player.f_8924_)
                .get(portal.sessionId()).orElse(null);
        // The session is gone from saved data, so the stale portal record is dropped.
        if (session == null) {
            portals.remove(painting.m_20148_());
            player.m_5661_(Component.m_237115_("message.marypoppins.painting.session_unavailable"), true);
            return true;
        }
        // The session's entrance was closed by other code, so the portal record is dropped to
        // match it.
        if (!session.entranceOpen()) {
            portals.remove(painting.m_20148_());
            player.m_5661_(Component.m_237115_("message.marypoppins.painting.closed"), true);
            return true;
        }
        // An uninvited player is refused, but the portal stays open for the players who were
        // invited.
        if (!session.invited().contains(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.marypoppins.painting.not_invited"), true);
            return true;
        }
        // PaintingSessionService.enter returning false is reported to the player as already being
        // inside.
        if (!PaintingSessionService.enter(player, session)) {
            player.m_5661_(Component.m_237115_("message.marypoppins.painting.already_inside"), true);
        }
        return true;
    }

    public static void tick(MinecraftServer server) {
        Map<UUID, OpenPortal> portals = OPEN.get(server);
        if (portals == null || portals.isEmpty()) {
            return;
        }
        // The current time here comes from the server level returned by m_129783_, while closesAt
        // was computed from the painting's own level.
        long now = server.m_129783_().m_46467_();
        // Removal goes through the iterator so that entries can be dropped during the loop. An
        // emptied table stays in OPEN here, unlike in closeSession.
        Iterator<OpenPortal> iterator = portals.values().iterator();
        while (iterator.hasNext()) {
            OpenPortal portal = iterator.next();
            if (now >= portal.closesAt()) {
                iterator.remove();
                PaintingSessionService.closeEntrance(server, portal.sessionId());
            }
        }
    }

    /**
     * Removes every portal that points at the session, without calling closeEntrance. The server's
     * table is removed once it is empty, so OPEN does not keep empty tables.
     */
    public static void closeSession(MinecraftServer server, UUID sessionId) {
        Map<UUID, OpenPortal> portals = OPEN.get(server);
        if (portals == null) {
            return;
        }
        portals.values().removeIf(portal -> portal.sessionId().equals(sessionId));
        if (portals.isEmpty()) {
            OPEN.remove(server);
        }
    }

    /**
     * Drops all portal records for the server without closing any session entrance.
     */
    public static void clear(MinecraftServer server) {
        OPEN.remove(server);
    }

    private PaintingPortalManager() {}
}
