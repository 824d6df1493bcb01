/*
 * Holds one outing party: a fixed id and leader, an insertion-ordered member set that always
 * contains the leader, a size cap, and creation and expiry times in game ticks. The party store
 * changes the member set directly through members(), moves expiry forward with refresh, and
 * round-trips each party through save and load, which share the same tag keys.
 */
package io.github.rennelix.marypoppins.common.party;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

final class OutingParty {
    private final UUID id;
    private final UUID leader;
    private final LinkedHashSet<UUID> members = new LinkedHashSet<>();
    private final long createdAt;
    private long expiresAt;
    private int maxSize;

    OutingParty(UUID id, UUID leader, int maxSize, long createdAt, long expiresAt) {
        this.id = id;
        this.leader = leader;
        this.maxSize = maxSize;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.members.add(leader);
    }

    UUID id() {
        return id;
    }

    UUID leader() {
        return leader;
    }

    /**
     * Returns the live set, not a copy; the store adds and removes members through it.
     */
    Set<UUID> members() {
        return members;
    }

    long createdAt() {
        return createdAt;
    }

    long expiresAt() {
        return expiresAt;
    }

    int maxSize() {
        return maxSize;
    }

    /**
     * The cap never drops below the current head count: with three members, setMaxSize(2) leaves
     * the cap at 3.
     */
    void setMaxSize(int maxSize) {
        this.maxSize = Math.max(maxSize, members.size());
    }

    void refresh(long gameTime, long lifetimeTicks) {
        this.expiresAt = safeAdd(gameTime, lifetimeTicks);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128362_("Leader", leader);
        tag.m_128405_("MaxSize", maxSize);
        tag.m_128356_("CreatedAt", createdAt);
        tag.m_128356_("ExpiresAt", expiresAt);

        ListTag members = new ListTag();
        for (UUID member : this.members) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", member);
            members.add(entry);
        }
        tag.m_128365_("Members", members);
        return tag;
    }

    static OutingParty load(CompoundTag tag) {
        if (!tag.m_128403_("Id") || !tag.m_128403_("Leader")) {
            return null;
        }

        UUID id = tag.m_128342_("Id");
        UUID leader = tag.m_128342_("Leader");
        // A missing MaxSize gives 1, and Math.max below also lifts a stored zero or negative cap
        // to 1; missing times give 0, so the party counts as expired at the first prune.
        int maxSize = tag.m_128425_("MaxSize", 3) ? tag.m_128451_("MaxSize") : 1;
        long createdAt = tag.m_128425_("CreatedAt", 4) ? tag.m_128454_("CreatedAt") : 0L;
        long expiresAt = tag.m_128425_("ExpiresAt", 4) ? tag.m_128454_("ExpiresAt") : 0L;
        OutingParty party = new OutingParty(id, leader, Math.max(1, maxSize), createdAt, expiresAt);

        for (Tag raw : tag.m_128437_("Members", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            if (entry.m_128403_("Player")) {
                party.members.add(entry.m_128342_("Player"));
            }
        }
        // The leader is re-added even when the stored list lacks them, and the cap is then raised
        // to fit every loaded member.
        party.members.add(leader);
        party.maxSize = Math.max(party.maxSize, party.members.size());
        return party;
    }

    /**
     * For example, value Long.MAX_VALUE - 100 with increment 2400 returns Long.MAX_VALUE instead
     * of wrapping negative; a zero or negative increment is added as is.
     */
    private static long safeAdd(long value, long increment) {
        if (increment > 0 && value > Long.MAX_VALUE - increment) {
            return Long.MAX_VALUE;
        }
        return value + increment;
    }

}
