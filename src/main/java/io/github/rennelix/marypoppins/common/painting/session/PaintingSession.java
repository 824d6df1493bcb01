/*
 * Holds one painted-world journey session. It keeps the session's fixed identity and origin, the
 * player sets for invitation, entry, joining and rewards, frozen secret recipient lists,
 * per-player return anchors, the lifecycle state, and a pending entity-load phase with a deadline.
 * save writes the session to a CompoundTag, and the static load rebuilds one from a tag, migrating
 * older layouts, clamping bad numbers and falling back on values it cannot parse. The player sets
 * and the return-anchor map are handed out live, so callers mutate them in place. Secret
 * recipients change only through captureSecretRecipients and are read back as copies.
 */
package io.github.rennelix.marypoppins.common.painting.session;

import io.github.rennelix.marypoppins.common.capability.ReturnAnchor;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMastery;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public final class PaintingSession {
    /**
     * Caps shared by capture and load: at most 32 secrets per session and 32 recipients per
     * secret.
     */
    static final int MAX_SESSION_SECRETS = 32;
    static final int MAX_SECRET_RECIPIENTS = 32;
    /**
     * CLEANUP is also the state load gives any session whose saved state name is unknown, and load
     * never gives a CLEANUP session a pending entity-load phase.
     */
    public enum State { OPEN, ACTIVE, COMPLETED, CLEANUP }

    /**
     * Pending entity-load phase of a session.
     *
     * <p>Live sessions saved without the current entity-load model version are
     * loaded as REBUILD.
     */
    enum EntityLoadPhase { READY, NEW, REBUILD, RESUME, RETIRE, QUARANTINED }
    /**
     * Written into every save; raising this value makes every live session saved under a lower
     * value reload as REBUILD.
     */
    private static final int ENTITY_LOAD_MODEL_VERSION = 1;
    private final UUID id;
    private final ResourceLocation journeyId;
    private final ResourceLocation paintingVariant;
    private final UUID leader;
    /**
     * These four sets are returned directly by their getters, so callers edit them in place; none
     * of them is bounded in size.
     */
    private final Set<UUID> invited = new HashSet<>();
    private final Set<UUID> entered = new HashSet<>();
    private final Set<UUID> joined = new HashSet<>();
    private final Set<UUID> rewarded = new HashSet<>();
    /**
     * Keyed by secret id; each value is a sorted, capped recipient set written only by
     * captureSecretRecipients or by load.
     */
    private final Map<ResourceLocation, Set<UUID>> secretRecipients = new HashMap<>();
    private final Map<UUID, ReturnAnchor> returnAnchors = new HashMap<>();
    private final BlockPos origin;
    private final long createdAt;
    private final long expiresAt;
    private State state;
    private boolean entranceOpen = true;
    /**
     * Latches true: setState(COMPLETED), markCompleted and load can set it, and no method here
     * clears it, so it stays true after the state moves to CLEANUP.
     */
    private boolean completed;
    /**
     * -1 means not yet recorded; save omits the key in that case, and load restores -1 when the
     * key is absent.
     */
    private long firstEnteredAt = -1L;
    private long completionTimeTicks = -1L;
    private int successfulPartySize;
    /** Pending entity-load phase and its deadline tick; -1 means no deadline. */
    private EntityLoadPhase entityLoadPhase = EntityLoadPhase.READY;
    /**
     * The deadline is not saved, so a loaded session holds -1 and cannot time out until
     * awaitEntityLoad sets a new one.
     */
    private long entityLoadDeadline = -1L;
    /**
     * Free-form per-journey data; load also moves an older top-level ObjectiveProgress int into it
     * under LegacyObjectiveProgress.
     */
    private final CompoundTag journeyState = new CompoundTag();
    private UUID sourcePainting;
    private ResourceLocation sourceDimension;

    public PaintingSession(UUID id, ResourceLocation journeyId, ResourceLocation paintingVariant,
                           UUID leader, BlockPos origin, long createdAt, long expiresAt) {
        this.id = id;
        this.journeyId = journeyId;
        this.paintingVariant = paintingVariant;
        this.leader = leader;
        this.origin = origin.m_7949_();
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.state = State.OPEN;
    }

    public UUID id(){return id;} public ResourceLocation journeyId(){return journeyId;}
    public ResourceLocation paintingVariant(){return paintingVariant;} public UUID leader(){return leader;}
    public Set<UUID> invited(){return invited;} public Set<UUID> entered(){return entered;}
    public Set<UUID> joined(){return joined;} public Set<UUID> rewarded(){return rewarded;}
    /** Records a secret's recipients once; later captures for the same secret are refused. */
    public boolean captureSecretRecipients(ResourceLocation secret, Set<UUID> participants) {
        // Refuses a secret that is already captured, a 33rd secret or an empty participant set, so
        // the first successful call wins and the cap holds.
        if (secretRecipients.containsKey(secret) || secretRecipients.size() >= MAX_SESSION_SECRETS || participants.isEmpty()) {
            return false;
        }
        // Sorting by UUID order before the limit makes the kept recipients deterministic: from 40
        // participants, the 32 smallest UUIDs are kept in ascending order.
        LinkedHashSet<UUID> bounded = participants.stream()
                .sorted().limit(MAX_SECRET_RECIPIENTS)
                .collect(Collectors.toCollection(LinkedHashSet::new));
        if (bounded.isEmpty()) {
            return false;
        }
        secretRecipients.put(secret, bounded);
        return true;
    }

    /** The frozen recipients that may claim a secret; empty means the gate is not yet open. */
    public Set<UUID> secretRecipients(ResourceLocation secret) { return Set.copyOf(secretRecipients.getOrDefault(secret, Set.of())); }
    /**
     * Returns a read-only map of per-secret copies, so callers cannot alter the captured
     * recipients through it.
     */
    public Map<ResourceLocation, Set<UUID>> secretRecipientSnapshots() {
        LinkedHashMap<ResourceLocation, Set<UUID>> copy = new LinkedHashMap<>();
        // Sorted by secret id so the snapshot order is stable.
        secretRecipients.entrySet().stream()
                .sorted(Map.Entry.comparingByKey((a, b) -> a.toString().compareTo(b.toString())))
                .forEach(entry -> copy.put(entry.getKey(), Set.copyOf(entry.getValue())));
        return Collections.unmodifiableMap(copy);
    }
    public Map<UUID, ReturnAnchor> returnAnchors() {return returnAnchors;}
    public BlockPos origin(){return origin;} public long createdAt(){return createdAt;}
    public long expiresAt(){return expiresAt;} public State state(){return state;}
    /**
     * Setting COMPLETED also latches completed, but unlike markCompleted it records no completion
     * time or party size.
     */
    public void setState(State state){this.state=state; if(state==State.COMPLETED)completed=true;}
    public boolean completed(){return completed;}
    public long firstEnteredAt(){return firstEnteredAt;}
    public long completionTimeTicks(){return completionTimeTicks;}
    public int successfulPartySize(){return successfulPartySize;}
    /**
     * The deadline is always at least one tick after a non-negative base: gameTime 1000 with
     * timeout 0 gives 1001, and gameTime -5 with timeout 200 gives 200.
     */
    void awaitEntityLoad(EntityLoadPhase phase, long gameTime, long timeoutTicks) {
        entityLoadPhase = phase;
        entityLoadDeadline = Math.max(0L, gameTime) + Math.max(1L, timeoutTicks);
    }
    EntityLoadPhase entityLoadPhase() { return entityLoadPhase; }
    boolean entityLoadPending() { return entityLoadPhase != EntityLoadPhase.READY; }
    boolean resumeLoadPending() { return entityLoadPhase == EntityLoadPhase.REBUILD || entityLoadPhase == EntityLoadPhase.RESUME; }
    boolean retirementLoadPending() { return entityLoadPhase == EntityLoadPhase.RETIRE || entityLoadPhase == EntityLoadPhase.QUARANTINED; }
    /**
     * True only while a phase is pending and a deadline is set; after finishEntityLoad or
     * quarantineEntityLoad resets the deadline to -1 it stays false.
     */
    boolean entityLoadTimedOut(long gameTime) {
        return entityLoadPending() && entityLoadDeadline >= 0L && gameTime >= entityLoadDeadline;
    }
    /** Controller interactions are only allowed in the READY and NEW phases. */
    boolean controllerInteractionsReady() {
        return entityLoadPhase == EntityLoadPhase.READY || entityLoadPhase == EntityLoadPhase.NEW;
    }
    void finishEntityLoad() { entityLoadPhase = EntityLoadPhase.READY; entityLoadDeadline = -1L; }
    /**
     * Quarantine clears the deadline but leaves the session pending, so entityLoadPending stays
     * true while entityLoadTimedOut can no longer fire.
     */
    void quarantineEntityLoad() { entityLoadPhase = EntityLoadPhase.QUARANTINED; entityLoadDeadline = -1L; }
    /**
     * Only the first call counts and later calls are ignored; a negative time is stored as 0.
     */
    public void markFirstEntered(long enteredAt){if(firstEnteredAt<0L)firstEnteredAt=Math.max(0L,enteredAt);}
    public void markCompleted(long completedAt,int successfulPartySize){
        this.state=State.COMPLETED; completed=true;
        // Measured from first entry: firstEnteredAt 100 and completedAt 1300 give 1200 ticks,
        // completedAt 50 gives 0, and a session never entered gets -1.
        completionTimeTicks=firstEnteredAt<0L?-1L:Math.max(0L,completedAt-firstEnteredAt);
        this.successfulPartySize=Math.max(0,successfulPartySize);
    }
    public boolean entranceOpen(){return entranceOpen;} public void closeEntrance(){entranceOpen=false;}
    public CompoundTag journeyState(){return journeyState;}
    /**
     * Reads and writes the same LegacyObjectiveProgress key that load fills from older saves.
     */
    @Deprecated public int objectiveProgress(){ return journeyState.m_128451_("LegacyObjectiveProgress"); }
    @Deprecated public void setObjectiveProgress(int objectiveProgress){ journeyState.m_128405_("LegacyObjectiveProgress", objectiveProgress); }
    public UUID sourcePainting(){return sourcePainting;} public ResourceLocation sourceDimension(){return sourceDimension;}
    public void setSource(UUID painting, ResourceLocation dimension){sourcePainting=painting;sourceDimension=dimension;}
    /**
     * Used by load for quarantined sessions; after it, save writes neither source key.
     */
    void detachSource(){sourcePainting=null;sourceDimension=null;}

    /**
     * Optional values are written only when set, so load can tell absence from zero; the
     * entity-load deadline is not written.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id); tag.m_128359_("Journey", journeyId.toString());
        tag.m_128359_("Variant", paintingVariant.toString()); tag.m_128362_("Leader", leader);
        tag.m_128405_("OriginX", origin.m_123341_()); tag.m_128405_("OriginY", origin.m_123342_());
        tag.m_128405_("OriginZ", origin.m_123343_()); tag.m_128356_("CreatedAt", createdAt);
        tag.m_128356_("ExpiresAt", expiresAt); tag.m_128359_("State", state.name());
        tag.m_128379_("EntranceOpen", entranceOpen); tag.m_128379_("Completed", completed);
        if (firstEnteredAt >= 0L) {
            tag.m_128356_("FirstEnteredAt", firstEnteredAt);
        }
        if (completionTimeTicks >= 0L) {
            tag.m_128356_("CompletionTimeTicks", completionTimeTicks);
        }
        tag.m_128405_("SuccessfulPartySize", successfulPartySize);
        tag.m_128405_("EntityLoadModelVersion", ENTITY_LOAD_MODEL_VERSION);
        if (entityLoadPhase == EntityLoadPhase.NEW || entityLoadPhase == EntityLoadPhase.REBUILD) {
            // Only NEW and REBUILD are saved as a pending load; RESUME and RETIRE are not persisted.
            tag.m_128379_("NewSceneEntityLoadPending", true);
        }
        // QUARANTINED has its own flag, which load checks before the pending flag, so a saved NEW
        // comes back as REBUILD while a quarantine stays a quarantine.
        if (entityLoadPhase == EntityLoadPhase.QUARANTINED) {
            tag.m_128379_("EntityLoadQuarantined", true);
        }
        tag.m_128365_("JourneyState", journeyState.m_6426_());
        if (sourcePainting != null) tag.m_128362_("SourcePainting", sourcePainting);
        if (sourceDimension != null) tag.m_128359_("SourceDimension", sourceDimension.toString());
        tag.m_128365_("Invited", saveUuids(invited)); tag.m_128365_("Entered", saveUuids(entered));
        tag.m_128365_("Joined", saveUuids(joined));
        tag.m_128365_("Rewarded", saveUuids(rewarded));
        // Secrets are written sorted by id so the saved output is stable.
        ListTag secrets = new ListTag();
        // The limit is a second guard; capture already keeps the map at or below 32 entries.
        secretRecipients.entrySet().stream()
                .sorted(Map.Entry.comparingByKey((a, b) -> a.toString().compareTo(b.toString())))
                .limit(MAX_SESSION_SECRETS).forEach(entry -> {
            CompoundTag secret = new CompoundTag();
            secret.m_128359_("Secret", entry.getKey().toString());
            secret.m_128365_("Recipients", saveUuids(entry.getValue()));
            secrets.add(secret);
        });
        tag.m_128365_("SecretRecipients", secrets);
        ListTag anchors = new ListTag();
        // Each anchor's own fields share a compound with the Player key, which load reads back to
        // rebuild the map.
        returnAnchors.forEach((uuid, anchor) -> { CompoundTag anchorTag = anchor.save(); anchorTag.m_128362_("Player", uuid); anchors.add(anchorTag); });
        tag.m_128365_("ReturnAnchors", anchors); return tag;
    }

    /**
     * Rebuilds the session through the constructor, then overwrites the mutable fields from the
     * tag; journey and variant ids that fail to parse become marypoppins:invalid.
     */
    public static PaintingSession load(CompoundTag tag) {
        ResourceLocation journey = ResourceLocation.m_135820_(tag.m_128461_("Journey"));
        ResourceLocation variant = ResourceLocation.m_135820_(tag.m_128461_("Variant"));
        if (journey == null) journey = ResourceLocation.fromNamespaceAndPath("marypoppins","invalid");
        if (variant == null) variant = ResourceLocation.fromNamespaceAndPath("marypoppins","invalid");
        PaintingSession session = new PaintingSession(tag.m_128342_("Id"), journey, variant,
                tag.m_128342_("Leader"), new BlockPos(tag.m_128451_("OriginX"),tag.m_128451_("OriginY"),tag.m_128451_("OriginZ")),
                tag.m_128454_("CreatedAt"), tag.m_128454_("ExpiresAt"));
        // An unrecognised state name loads as CLEANUP, which also keeps the session out of the
        // entity-load handling below.
        try { session.state = State.valueOf(tag.m_128461_("State")); } catch (IllegalArgumentException ignored) { session.state = State.CLEANUP; }
        // The entrance is open only when the key is present and true; a missing key loads as
        // closed, unlike the constructor default.
        session.entranceOpen = tag.m_128441_("EntranceOpen") && tag.m_128471_("EntranceOpen");
        // A saved JourneyState compound is preferred; otherwise an older top-level
        // ObjectiveProgress int is moved into LegacyObjectiveProgress.
        if (tag.m_128425_("JourneyState", 10)) {
            session.journeyState.m_128391_(tag.m_128469_("JourneyState"));
        } else if (tag.m_128425_("ObjectiveProgress", 3)) {
            session.journeyState.m_128405_("LegacyObjectiveProgress", tag.m_128451_("ObjectiveProgress"));
        }
        // For the wasteland journey, a value of 7 in the old top-level field, in the legacy key or
        // in RestoredTargets marks the session completed, whatever the saved flag says.
        boolean wastelandObjectiveComplete = journey.equals(ResourceLocation.fromNamespaceAndPath("marypoppins", "wasteland"))
                && ((tag.m_128425_("ObjectiveProgress", 3) && tag.m_128451_("ObjectiveProgress") == 7)
                || session.journeyState.m_128451_("LegacyObjectiveProgress") == 7
                || session.journeyState.m_128451_("RestoredTargets") == 7);
        // Otherwise the Completed flag wins when present, and older saves without it fall back to
        // whether the state is COMPLETED.
        session.completed = wastelandObjectiveComplete || (tag.m_128441_("Completed") ? tag.m_128471_("Completed") : session.state == State.COMPLETED);
        // Negative stored values are clamped to zero.
        session.firstEnteredAt = tag.m_128425_("FirstEnteredAt", 4)
                ? Math.max(0L, tag.m_128454_("FirstEnteredAt")) : -1L;
        session.completionTimeTicks = tag.m_128425_("CompletionTimeTicks", 4)
                ? Math.max(0L, tag.m_128454_("CompletionTimeTicks")) : -1L;
        session.successfulPartySize = Math.max(0, tag.m_128451_("SuccessfulPartySize"));
        // Legacy means live (not CLEANUP) and saved either with no version or with one below the
        // current model version.
        boolean legacyLiveSession = session.state != State.CLEANUP
                && (!tag.m_128425_("EntityLoadModelVersion", 3)
                || tag.m_128451_("EntityLoadModelVersion") < ENTITY_LOAD_MODEL_VERSION);
        // Quarantine takes precedence over a pending flag; RESUME and RETIRE are never written, so
        // such sessions reload as READY unless they count as legacy.
        if (session.state != State.CLEANUP && tag.m_128471_("EntityLoadQuarantined")) {
            session.entityLoadPhase = EntityLoadPhase.QUARANTINED;
        } else if (session.state != State.CLEANUP && (tag.m_128471_("NewSceneEntityLoadPending") || legacyLiveSession)) {
            session.entityLoadPhase = EntityLoadPhase.REBUILD;
        }
        if (tag.m_128403_("SourcePainting")) session.sourcePainting = tag.m_128342_("SourcePainting");
        if (tag.m_128425_("SourceDimension", 8)) {
            String sourceDimension = tag.m_128461_("SourceDimension");
            if (!sourceDimension.isBlank()) {
                // An invalid dimension is ignored instead of failing the load.
                ResourceLocation parsedSourceDimension = ResourceLocation.m_135820_(sourceDimension);
                if (parsedSourceDimension != null
                        && !parsedSourceDimension.m_135815_().isEmpty()) {
                    session.sourceDimension = parsedSourceDimension;
                }
            }
        }
        if (session.entityLoadPhase == EntityLoadPhase.QUARANTINED) {
            // A quarantined session keeps no source link.
            session.detachSource();
        }
        loadUuids(tag.m_128437_("Invited",10), session.invited);
        loadUuids(tag.m_128437_("Entered",10), session.entered);
        loadUuids(tag.m_128437_("Joined",10), session.joined);
        // Saves made before the Joined list existed treat everyone who entered as joined; a
        // present but empty list stays empty.
        if (!tag.m_128441_("Joined")) session.joined.addAll(session.entered);
        loadUuids(tag.m_128437_("Rewarded",10), session.rewarded);
        // Without a mastery definition for the variant no secret can be accepted, so every saved
        // secret is dropped.
        PaintingMastery.Definition sessionMastery = PaintingMastery.find(session.paintingVariant).orElse(null);
        int secretsRead = 0;
        for (Tag raw : tag.m_128437_("SecretRecipients", 10)) {
            // Counts entries read rather than accepted, so only the first 32 entries are ever
            // examined.
            if (secretsRead++ >= MAX_SESSION_SECRETS) break;
            CompoundTag entry=(CompoundTag)raw;
            ResourceLocation secret = ResourceLocation.m_135820_(entry.m_128461_("Secret"));
            // Only the secret of this variant's mastery is accepted.
            if (secret != null && sessionMastery != null && sessionMastery.secretId().equals(secret)
                    && !session.secretRecipients.containsKey(secret)) {
                // Recipients are capped at 32, and a secret with none is skipped, matching
                // capture's refusal of empty sets; a repeated entry for the same secret is
                // ignored.
                LinkedHashSet<UUID> recipients = new LinkedHashSet<>();
                loadUuids(entry.m_128437_("Recipients", 10), recipients, MAX_SECRET_RECIPIENTS);
                if (!recipients.isEmpty()) {
                    session.secretRecipients.put(secret, recipients);
                }
            }
        }
        // Entries without a Player key are skipped; a later entry for the same player replaces an
        // earlier one.
        for (Tag raw : tag.m_128437_("ReturnAnchors", 10)) {
            CompoundTag entry=(CompoundTag)raw; if (entry.m_128403_("Player")) session.returnAnchors.put(entry.m_128342_("Player"), ReturnAnchor.load(entry)); }
        return session;
    }

    /**
     * Each UUID is wrapped in its own compound under Value, in the set's iteration order.
     */
    private static ListTag saveUuids(Set<UUID> values) {
        ListTag list = new ListTag(); for (UUID value : values) { CompoundTag entry=new CompoundTag(); entry.m_128362_("Value",value); list.add(entry);} return list;
    }

    private static void loadUuids(ListTag list, Set<UUID> target) { loadUuids(list, target, Integer.MAX_VALUE); }

    /**
     * Stops after limit raw entries or once the target holds limit values, whichever comes first;
     * entries lacking Value still count toward the read limit, and the set absorbs duplicates.
     */
    private static void loadUuids(ListTag list, Set<UUID> target, int limit) {
        int valuesRead = 0;
        for (Tag raw : list) {
            if (valuesRead++ >= limit || target.size() >= limit) break;
            CompoundTag entry=(CompoundTag)raw; if (entry.m_128403_("Value")) target.add(entry.m_128342_("Value")); }
    }
}
