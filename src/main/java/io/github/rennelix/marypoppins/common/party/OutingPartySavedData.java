/*
 * Keeps the server's outing party state: parties by id, a player-to-party map, and pending
 * invitations keyed by party and target. Players go through invite, then accept or decline, then
 * leave or disband, and each call returns an enum outcome rather than throwing for ordinary
 * refusals. Time arrives as a game tick, and prune drops expired or stale invitations and expired
 * parties; it runs first in invite, accept, refresh and the query overloads that take a tick. The
 * membership map must stay in step with each party's member set, and every change is followed by a
 * call to m_77762_. m_7176_ and load turn the store into tag lists and back, with load repairing
 * overlaps.
 */
package io.github.rennelix.marypoppins.common.party;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class OutingPartySavedData extends SavedData {
    private static final String NAME = "marypoppins_outing_parties";

    /**
     * Lifetimes in game ticks, added to the tick passed in when an invitation is sent or a party
     * is refreshed.
     */
    public static final long INVITATION_LIFETIME_TICKS = 2400L;
    public static final long PARTY_IDLE_LIFETIME_TICKS = 72000L;

    private final Map<UUID, OutingParty> parties = new LinkedHashMap<>();
    /**
     * Maps each player to at most one party id; this is how being already in a party is checked.
     */
    private final Map<UUID, UUID> membership = new LinkedHashMap<>();
    /**
     * Holds one entry per party and target pair, so inviting the same player again replaces the
     * earlier entry.
     */
    private final Map<InvitationKey, PendingInvitation> invitations = new LinkedHashMap<>();

    public static OutingPartySavedData get(MinecraftServer server) {
        return server.m_129783_()
                .m_8895_()
                .m_164861_(OutingPartySavedData::load, OutingPartySavedData::new, NAME);
    }

    /**
     * Checks run in order: self invite, target already in a party, then inviter in a party but not
     * its leader. An inviter with no party gets a new one with only the inviter in it. The
     * exception is capacity 1, which returns PARTY_FULL without creating anything.
     */
    public InviteResult invite(UUID inviter, UUID target, int capacity, long gameTime) {
        Objects.requireNonNull(inviter, "inviter");
        Objects.requireNonNull(target, "target");
        if (capacity < 1) {
            throw new IllegalArgumentException("An outing party must allow at least one player");
        }
        prune(gameTime);

        if (inviter.equals(target)) {
            return InviteResult.SELF_INVITE;
        }
        if (membership.containsKey(target)) {
            return InviteResult.TARGET_ALREADY_IN_PARTY;
        }

        OutingParty party = partyForMemberInternal(inviter);
        if (party != null && !party.leader().equals(inviter)) {
            return InviteResult.INVITER_NOT_LEADER;
        }
        if (party == null) {
            if (capacity == 1) {
                return InviteResult.PARTY_FULL;
            }
            party = new OutingParty(UUID.randomUUID(), inviter, capacity, gameTime,
                    safeAdd(gameTime, PARTY_IDLE_LIFETIME_TICKS));
            parties.put(party.id(), party);
            membership.put(inviter, party.id());
        } else {
            // An existing party takes the new capacity, but the cap never drops below its head
            // count. With three members and capacity 2 the cap stays 3, and the check below
            // returns PARTY_FULL.
            party.setMaxSize(capacity);
        }
        if (party.members().size() >= party.maxSize()) {
            // Called even on this refusal, because setMaxSize may already have changed the cap.
            m_77762_();
            return InviteResult.PARTY_FULL;
        }

        InvitationKey key = new InvitationKey(party.id(), target);
        InviteResult result = invitations.containsKey(key) ? InviteResult.REFRESHED : InviteResult.CREATED;
        invitations.put(key, new PendingInvitation(party.id(), party.leader(), target, gameTime,
                safeAdd(gameTime, INVITATION_LIFETIME_TICKS)));
        // Sending an invitation also pushes the party's idle expiry forward.
        party.refresh(gameTime, PARTY_IDLE_LIFETIME_TICKS);
        m_77762_();
        return result;
    }

    public AcceptResult accept(UUID target, UUID invitingLeader, long gameTime) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(invitingLeader, "invitingLeader");
        // The invitation and its expiry are read before prune. prune deletes expired invitations,
        // so reading afterwards would report NO_INVITATION instead of INVITATION_EXPIRED.
        PendingInvitation invitation = invitationFor(target, invitingLeader);
        boolean expiredInvitation = invitation != null && invitation.expiresAt() <= gameTime;
        prune(gameTime);

        // Being in a party already takes priority over every invitation check.
        if (membership.containsKey(target)) {
            return AcceptResult.ALREADY_IN_PARTY;
        }
        if (invitation == null) {
            return AcceptResult.NO_INVITATION;
        }
        if (expiredInvitation) {
            return AcceptResult.INVITATION_EXPIRED;
        }

        // prune may have removed the party after the invitation was read; a missing party or a
        // different leader clears that party's invitations and reports PARTY_UNAVAILABLE.
        OutingParty party = parties.get(invitation.partyId());
        if (party == null || !party.leader().equals(invitingLeader) || party.expiresAt() <= gameTime) {
            removeInvitationsForParty(invitation.partyId());
            m_77762_();
            return AcceptResult.PARTY_UNAVAILABLE;
        }
        // A full party leaves the invitation in place, so it can still be accepted if a slot frees
        // before it expires.
        if (party.members().size() >= party.maxSize()) {
            return AcceptResult.PARTY_FULL;
        }

        party.members().add(target);
        membership.put(target, party.id());
        // Joining clears every other invitation to this player, from any party.
        removeInvitationsForTarget(target);
        party.refresh(gameTime, PARTY_IDLE_LIFETIME_TICKS);
        m_77762_();
        return AcceptResult.ACCEPTED;
    }

    public DeclineResult decline(UUID target, UUID invitingLeader, long gameTime) {
        Objects.requireNonNull(target, "target");
        Objects.requireNonNull(invitingLeader, "invitingLeader");
        // decline does not prune, so an expired invitation is still found, removed and reported as
        // INVITATION_EXPIRED.
        PendingInvitation invitation = invitationFor(target, invitingLeader);
        if (invitation == null) {
            return DeclineResult.NO_INVITATION;
        }
        invitations.remove(new InvitationKey(invitation.partyId(), target));
        m_77762_();
        return invitation.expiresAt() <= gameTime ? DeclineResult.INVITATION_EXPIRED : DeclineResult.DECLINED;
    }

    public LeaveResult leave(UUID player, long gameTime) {
        Objects.requireNonNull(player, "player");
        OutingParty party = partyForMemberInternal(player);
        if (party == null) {
            return LeaveResult.NOT_IN_PARTY;
        }

        // A leader leaving ends the whole party, clearing every member's membership and the
        // party's invitations.
        if (party.leader().equals(player)) {
            removeParty(party);
            m_77762_();
            return LeaveResult.DISBANDED_AS_LEADER;
        }
        // The player must leave both the member set and the membership map to keep them in step.
        party.members().remove(player);
        membership.remove(player);
        party.refresh(gameTime, PARTY_IDLE_LIFETIME_TICKS);
        m_77762_();
        return LeaveResult.LEFT;
    }

    public DisbandResult disband(UUID player) {
        Objects.requireNonNull(player, "player");
        OutingParty party = partyForMemberInternal(player);
        if (party == null) {
            return DisbandResult.NOT_IN_PARTY;
        }
        if (!party.leader().equals(player)) {
            return DisbandResult.NOT_LEADER;
        }
        removeParty(party);
        m_77762_();
        return DisbandResult.DISBANDED;
    }

    /**
     * This overload does not prune, so it can return a party whose expiry has passed; the
     * overloads taking gameTime prune first.
     */
    public Optional<PartyView> status(UUID player) {
        Objects.requireNonNull(player, "player");
        OutingParty party = partyForMemberInternal(player);
        return party == null ? Optional.empty() : Optional.of(snapshot(party));
    }

    public Optional<PartyView> status(UUID player, long gameTime) {
        prune(gameTime);
        return status(player);
    }

    public List<UUID> membersFor(UUID player) {
        return status(player).map(PartyView::members).orElseGet(List::of);
    }

    public List<UUID> membersFor(UUID player, long gameTime) {
        return status(player, gameTime).map(PartyView::members).orElseGet(List::of);
    }

    public Optional<UUID> leaderFor(UUID player) {
        return status(player).map(PartyView::leader);
    }

    public Optional<UUID> leaderFor(UUID player, long gameTime) {
        return status(player, gameTime).map(PartyView::leader);
    }

    /**
     * Returns false when first has no party, so two players who are in no party are never reported
     * as together.
     */
    public boolean areInSameParty(UUID first, UUID second) {
        UUID firstParty = membership.get(first);
        return firstParty != null && firstParty.equals(membership.get(second));
    }

    public boolean areInSameParty(UUID first, UUID second, long gameTime) {
        prune(gameTime);
        return areInSameParty(first, second);
    }

    public boolean refresh(UUID player, long gameTime) {
        Objects.requireNonNull(player, "player");
        prune(gameTime);
        OutingParty party = partyForMemberInternal(player);
        if (party == null) {
            return false;
        }
        party.refresh(gameTime, PARTY_IDLE_LIFETIME_TICKS);
        m_77762_();
        return true;
    }

    public List<InvitationView> pendingInvitationsFor(UUID target, long gameTime) {
        Objects.requireNonNull(target, "target");
        prune(gameTime);
        List<InvitationView> result = new ArrayList<>();
        for (PendingInvitation invitation : invitations.values()) {
            if (invitation.target().equals(target)) {
                result.add(invitation.view());
            }
        }
        // Results follow invitation insertion order and cannot be modified.
        return List.copyOf(result);
    }

    /**
     * An invitation is dropped if it has expired, its party is gone, its leader differs from the
     * party's, or its target already joined a party. Expired parties are then removed together
     * with their invitations. The counts are size differences, so invitations removed along with a
     * party count too.
     */
    public PruneResult prune(long gameTime) {
        int invitationCount = invitations.size();
        int partyCount = parties.size();

        invitations.entrySet().removeIf(entry -> {
            PendingInvitation invitation = entry.getValue();
            OutingParty party = parties.get(invitation.partyId());
            return invitation.expiresAt() <= gameTime
                    || party == null
                    || !party.leader().equals(invitation.leader())
                    || membership.containsKey(invitation.target());
        });

        // Collected into a list first, because removeParty changes parties and cannot run while
        // its values are being streamed. With <=, a party whose expiresAt is 1000 is removed at
        // tick 1000.
        List<OutingParty> expired = parties.values().stream()
                .filter(party -> party.expiresAt() <= gameTime)
                .toList();
        expired.forEach(this::removeParty);

        int prunedInvitations = invitationCount - invitations.size();
        int prunedParties = partyCount - parties.size();
        if (prunedInvitations > 0 || prunedParties > 0) {
            m_77762_();
        }
        return new PruneResult(prunedParties, prunedInvitations);
    }

    /**
     * Writes the Parties and Invitations lists in map insertion order, which load reads back in
     * that order.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag parties = new ListTag();
        for (OutingParty party : this.parties.values()) {
            parties.add(party.save());
        }
        tag.m_128365_("Parties", parties);

        ListTag invitations = new ListTag();
        for (PendingInvitation invitation : this.invitations.values()) {
            invitations.add(invitation.save());
        }
        tag.m_128365_("Invitations", invitations);
        return tag;
    }

    /**
     * Rebuilds the store so each player is in at most one party, and the first party in list order
     * wins. Parties that are null, repeat an id, or have an already claimed leader are skipped.
     * For example, if stored A has L1 and P and B has L2 and P, then A keeps P and B keeps only
     * L2.
     */
    public static OutingPartySavedData load(CompoundTag tag) {
        OutingPartySavedData data = new OutingPartySavedData();
        Set<UUID> claimedMembers = new HashSet<>();
        for (Tag raw : tag.m_128437_("Parties", 10)) {
            OutingParty party = OutingParty.load((CompoundTag) raw);
            if (party == null || data.parties.containsKey(party.id())
                    || claimedMembers.contains(party.leader())) {
                continue;
            }
            // Drops members already claimed by an earlier party; the cap loaded before is not
            // lowered.
            party.members().removeIf(member -> !member.equals(party.leader())
                    && claimedMembers.contains(member));
            party.members().add(party.leader());
            data.parties.put(party.id(), party);
            for (UUID member : party.members()) {
                claimedMembers.add(member);
                data.membership.put(member, party.id());
            }
        }

        // An invitation is kept only if its target is in no party and its party exists with the
        // same leader. Expired invitations are kept here and left for prune.
        for (Tag raw : tag.m_128437_("Invitations", 10)) {
            PendingInvitation invitation = PendingInvitation.load((CompoundTag) raw);
            if (invitation == null || data.membership.containsKey(invitation.target())) {
                continue;
            }
            OutingParty party = data.parties.get(invitation.partyId());
            if (party != null && party.leader().equals(invitation.leader())) {
                data.invitations.put(new InvitationKey(invitation.partyId(), invitation.target()), invitation);
            }
        }
        return data;
    }

    private OutingParty partyForMemberInternal(UUID member) {
        UUID partyId = membership.get(member);
        return partyId == null ? null : parties.get(partyId);
    }

    /**
     * Linear scan that returns the first match in insertion order.
     */
    private PendingInvitation invitationFor(UUID target, UUID leader) {
        for (PendingInvitation invitation : invitations.values()) {
            if (invitation.target().equals(target) && invitation.leader().equals(leader)) {
                return invitation;
            }
        }
        return null;
    }

    /**
     * The party, each member's membership entry and the party's invitations are removed together.
     */
    private void removeParty(OutingParty party) {
        parties.remove(party.id());
        party.members().forEach(membership::remove);
        removeInvitationsForParty(party.id());
    }

    private void removeInvitationsForParty(UUID partyId) {
        invitations.entrySet().removeIf(entry -> entry.getKey().partyId().equals(partyId));
    }

    private void removeInvitationsForTarget(UUID target) {
        invitations.entrySet().removeIf(entry -> entry.getKey().target().equals(target));
    }

    /**
     * Members are copied, so the view does not change with later joins or leaves.
     */
    private static PartyView snapshot(OutingParty party) {
        return new PartyView(party.id(), party.leader(), List.copyOf(party.members()),
                party.maxSize(), party.createdAt(), party.expiresAt());
    }

    private static long safeAdd(long value, long increment) {
        if (increment > 0 && value > Long.MAX_VALUE - increment) {
            return Long.MAX_VALUE;
        }
        return value + increment;
    }

    /**
     * Key that allows at most one invitation per party and target.
     */
    private record InvitationKey(UUID partyId, UUID target) {
    }

    public record PartyView(UUID id, UUID leader, List<UUID> members, int maxSize, long createdAt, long expiresAt) {
        public PartyView {
            // List.copyOf gives an unmodifiable list and rejects null elements.
            members = List.copyOf(members);
        }
    }

    public record InvitationView(UUID leader, UUID target, long createdAt, long expiresAt) {
    }

    /**
     * Counts include invitations removed together with expired parties.
     */
    public record PruneResult(int partiesRemoved, int invitationsRemoved) {
    }

    public enum InviteResult {
        CREATED,
        REFRESHED,
        SELF_INVITE,
        TARGET_ALREADY_IN_PARTY,
        INVITER_NOT_LEADER,
        PARTY_FULL
    }

    public enum AcceptResult {
        ACCEPTED,
        NO_INVITATION,
        INVITATION_EXPIRED,
        ALREADY_IN_PARTY,
        PARTY_UNAVAILABLE,
        PARTY_FULL
    }

    public enum DeclineResult {
        DECLINED,
        NO_INVITATION,
        INVITATION_EXPIRED
    }

    public enum LeaveResult {
        LEFT,
        DISBANDED_AS_LEADER,
        NOT_IN_PARTY
    }

    public enum DisbandResult {
        DISBANDED,
        NOT_IN_PARTY,
        NOT_LEADER
    }

    /**
     * The leader is stored alongside partyId so prune and load can drop an invitation whose leader
     * does not match its party's.
     */
    private record PendingInvitation(UUID partyId, UUID leader, UUID target, long createdAt, long expiresAt) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Party", partyId);
            tag.m_128362_("Leader", leader);
            tag.m_128362_("Target", target);
            tag.m_128356_("CreatedAt", createdAt);
            tag.m_128356_("ExpiresAt", expiresAt);
            return tag;
        }

        InvitationView view() {
            return new InvitationView(leader, target, createdAt, expiresAt);
        }

        /**
         * Returns null when any of Party, Leader or Target fails the m_128403_ check. Missing
         * times become 0, so the invitation counts as expired at any tick of 0 or more.
         */
        static PendingInvitation load(CompoundTag tag) {
            if (!tag.m_128403_("Party") || !tag.m_128403_("Leader") || !tag.m_128403_("Target")) {
                return null;
            }
            long createdAt = tag.m_128425_("CreatedAt", 4) ? tag.m_128454_("CreatedAt") : 0L;
            long expiresAt = tag.m_128425_("ExpiresAt", 4) ? tag.m_128454_("ExpiresAt") : 0L;
            return new PendingInvitation(tag.m_128342_("Party"), tag.m_128342_("Leader"),
                    tag.m_128342_("Target"), createdAt, expiresAt);
        }
    }
}
