/*
 * Holds one player's persistent state and converts it to and from a CompoundTag. That state covers
 * the role flag, onboarding stage, a fixed 54-slot bag, completed journeys, discovered paintings,
 * per-painting statistics, equipment version, active session and emergency return anchor. The
 * record methods update the sets and statistics together so that each discovered painting has a
 * statistics entry. deserialize clamps and caps everything it reads, and copyFrom goes through the
 * same serialize/deserialize round trip.
 */
package io.github.rennelix.marypoppins.common.capability;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.items.ItemStackHandler;

public final class MaryData {
	public static final int BAG_SIZE = 54;
	/**
	 * These caps are applied only while reading a tag; the in-memory sets can grow past them
	 * between saves.
	 */
	private static final int MAX_PERSISTED_IDS = 256;
	private static final int MAX_PERSISTED_SECRETS = 128;
	private static final int MAX_PARTY_STATISTIC = 1000;
	private static final int MAX_EXCURSION_STATISTIC = 1_000_000_000;
	/** 100 years of real time at 20 ticks per second. */
	private static final long MAX_COMPLETION_TICKS = 20L * 60L * 60L * 24L * 365L * 100L;

	private boolean mary;
	private OnboardingState onboardingState = OnboardingState.UNSEEN;
	private final ItemStackHandler bag = new ItemStackHandler(BAG_SIZE);
	private final Set<ResourceLocation> completedJourneys = new HashSet<>();
	private final Set<ResourceLocation> discoveredPaintings = new HashSet<>();
	private final Map<ResourceLocation, PaintingStatistics> paintingStatistics = new HashMap<>();
	private int equipmentVersion;
	private UUID activeSession;
	private ReturnAnchor emergencyReturnAnchor;

	public boolean isMary() {
		return mary;
	}

	public void setMary(boolean mary) {
		this.mary = mary;
	}

	public OnboardingState onboardingState() {
		return onboardingState;
	}

	public void setOnboardingState(OnboardingState onboardingState) {
		this.onboardingState = onboardingState;
	}

	public ItemStackHandler bag() {
		return bag;
	}

	public boolean hasCompletedJourney(ResourceLocation journey) {
		return completedJourneys.contains(journey);
	}

	/**
	 * Returns true only the first time a given journey is added.
	 */
	public boolean markJourneyCompleted(ResourceLocation journey) {
		return completedJourneys.add(journey);
	}

	public boolean hasDiscoveredPainting(ResourceLocation painting) {
		return discoveredPaintings.contains(painting);
	}

	public boolean markPaintingDiscovered(ResourceLocation painting) {
		// Creating the statistics entry first keeps the invariant that every discovered painting
		// has one, even when the painting was already discovered.
		paintingStatistics.computeIfAbsent(painting, ignored -> new PaintingStatistics());
		return discoveredPaintings.add(painting);
	}

	public Set<ResourceLocation> completedJourneys() {
		return Set.copyOf(completedJourneys);
	}

	public Set<ResourceLocation> discoveredPaintings() {
		return Set.copyOf(discoveredPaintings);
	}

	public void recordExcursionStarted(ResourceLocation painting) {
		markPaintingDiscovered(painting);
		PaintingStatistics statistics = paintingStatistics.computeIfAbsent(painting, ignored -> new PaintingStatistics());
		// The count starts at -1, meaning unrecorded, so the first excursion jumps straight to 1
		// rather than to 0. The sequence is -1, then 1, then 2, and it stops rising at
		// 1,000,000,000.
		if (statistics.excursionCount < 0) {
			statistics.excursionCount = 1;
		} else if (statistics.excursionCount < MAX_EXCURSION_STATISTIC) {
			statistics.excursionCount++;
		}
	}

	public boolean recordJourneyCompleted(
		ResourceLocation journey,
		ResourceLocation painting,
		long durationTicks,
		int successfulPartySize
	) {
		boolean firstCompletion = completedJourneys.add(journey);
		markPaintingDiscovered(painting);
		PaintingStatistics statistics = paintingStatistics.computeIfAbsent(painting, ignored -> new PaintingStatistics());
		// A negative duration leaves the best time untouched, but the journey and party size are
		// still recorded. Example: with a best of 1200, a run of 900 ticks becomes the new best,
		// while a run of -5 changes nothing.
		long boundedDuration = Math.min(durationTicks, MAX_COMPLETION_TICKS);
		if (boundedDuration >= 0L
			&& (statistics.bestCompletionTimeTicks < 0L || boundedDuration < statistics.bestCompletionTimeTicks)) {
			statistics.bestCompletionTimeTicks = boundedDuration;
		}
		// The party size is clamped to 0..1000 before taking the maximum, so a size of 1500 is
		// stored as 1000 and a size of -3 cannot lower anything.
		statistics.largestSuccessfulParty = Math.max(
			statistics.largestSuccessfulParty,
			Math.min(MAX_PARTY_STATISTIC, Math.max(0, successfulPartySize))
		);
		return firstCompletion;
	}

	public boolean discoverPaintingSecret(ResourceLocation painting, ResourceLocation secret) {
		markPaintingDiscovered(painting);
		PaintingStatistics statistics = paintingStatistics.computeIfAbsent(painting, ignored -> new PaintingStatistics());
		// Short-circuiting means nothing is added once 128 secrets are stored. It returns false
		// both when the set is full and when the secret is a duplicate.
		return statistics.discoveredSecrets.size() < MAX_PERSISTED_SECRETS && statistics.discoveredSecrets.add(secret);
	}

	public boolean hasDiscoveredPaintingSecret(ResourceLocation painting, ResourceLocation secret) {
		PaintingStatistics statistics = paintingStatistics.get(painting);
		return statistics != null && statistics.discoveredSecrets.contains(secret);
	}

	public PaintingProgressSnapshot paintingProgress(ResourceLocation painting) {
		return paintingProgress(painting, null);
	}

	/**
	 * The journey may be null, which means not completed. A completed journey also counts as
	 * discovered, even if the painting was never marked.
	 */
	public PaintingProgressSnapshot paintingProgress(ResourceLocation painting, ResourceLocation journey) {
		PaintingStatistics statistics = paintingStatistics.get(painting);
		boolean completed = journey != null && completedJourneys.contains(journey);
		// With no statistics entry, the snapshot carries the -1 sentinels, a party of 0 and no
		// secrets.
		if (statistics == null) {
			return new PaintingProgressSnapshot(
				painting,
				discoveredPaintings.contains(painting) || completed,
				completed,
				PaintingProgressSnapshot.NO_COMPLETION_TIME,
				0,
				PaintingProgressSnapshot.NO_EXCURSION_COUNT,
				List.of()
			);
		}
		// Sorting by string form gives a stable order regardless of HashSet iteration.
		List<ResourceLocation> secrets = statistics.discoveredSecrets.stream()
			.sorted((left, right) -> left.toString().compareTo(right.toString()))
			.toList();
		return new PaintingProgressSnapshot(
			painting,
			discoveredPaintings.contains(painting) || completed,
			completed,
			statistics.bestCompletionTimeTicks,
			statistics.largestSuccessfulParty,
			statistics.excursionCount,
			secrets
		);
	}

	public int equipmentVersion() {
		return equipmentVersion;
	}

	public void setEquipmentVersion(int equipmentVersion) {
		// Negative versions are stored as 0, both here and on load.
		this.equipmentVersion = Math.max(0, equipmentVersion);
	}

	public Optional<UUID> activeSession() {
		return Optional.ofNullable(activeSession);
	}

	public void setActiveSession(UUID activeSession) {
		this.activeSession = activeSession;
	}

	public void clearActiveSession() {
		this.activeSession = null;
	}

	public Optional<ReturnAnchor> emergencyReturnAnchor() {
		return Optional.ofNullable(emergencyReturnAnchor);
	}

	public void setEmergencyReturnAnchor(ReturnAnchor anchor) {
		this.emergencyReturnAnchor = anchor;
	}

	public void clearEmergencyReturnAnchor() {
		this.emergencyReturnAnchor = null;
	}

	/**
	 * The two id sets are written in HashSet iteration order, while statistics are sorted by
	 * painting id. The session and anchor keys are left out when null, and deserialize reads that
	 * absence back as null.
	 */
	public CompoundTag serialize() {
		CompoundTag tag = new CompoundTag();
		tag.m_128379_("IsMary", mary);
		tag.m_128405_("Onboarding", onboardingState.ordinal());
		tag.m_128365_("Bag", bag.serializeNBT());
		ListTag completions = new ListTag();
		completedJourneys.forEach(journey -> completions.add(StringTag.m_129297_(journey.toString())));
		tag.m_128365_("CompletedJourneys", completions);
		ListTag discoveries = new ListTag();
		discoveredPaintings.forEach(painting -> discoveries.add(StringTag.m_129297_(painting.toString())));
		tag.m_128365_("DiscoveredPaintings", discoveries);
		ListTag progress = new ListTag();
		paintingStatistics.entrySet().stream()
			.sorted(Map.Entry.comparingByKey((left, right) -> left.toString().compareTo(right.toString())))
			.forEach(entry -> progress.add(entry.getValue().save(entry.getKey())));
		tag.m_128365_("PaintingProgress", progress);
		tag.m_128405_("EquipmentVersion", equipmentVersion);
		if (activeSession != null) {
			tag.m_128362_("ActiveSession", activeSession);
		}
		if (emergencyReturnAnchor != null) {
			tag.m_128365_("ReturnAnchor", emergencyReturnAnchor.save());
		}
		return tag;
	}

	/**
	 * Every field is overwritten except the bag, which keeps its current contents when the tag has
	 * no Bag entry.
	 */
	public void deserialize(CompoundTag tag) {
		mary = tag.m_128471_("IsMary");
		// An out-of-range stored ordinal falls back to UNSEEN.
		onboardingState = OnboardingState.fromOrdinal(tag.m_128451_("Onboarding"));
		if (tag.m_128441_("Bag")) {
			deserializeBag(tag.m_128469_("Bag"));
		}
		completedJourneys.clear();
		// At most 256 ids are kept, and entries that parse to null are skipped without using up a
		// slot.
		for (Tag value : tag.m_128437_("CompletedJourneys", 8)) {
			if (completedJourneys.size() >= MAX_PERSISTED_IDS) break;
			ResourceLocation journey = ResourceLocation.m_135820_(value.m_7916_());
			if (journey != null) completedJourneys.add(journey);
		}
		discoveredPaintings.clear();
		for (Tag value : tag.m_128437_("DiscoveredPaintings", 8)) {
			if (discoveredPaintings.size() >= MAX_PERSISTED_IDS) break;
			ResourceLocation painting = ResourceLocation.m_135820_(value.m_7916_());
			if (painting != null) discoveredPaintings.add(painting);
		}
		paintingStatistics.clear();
		int progressEntriesRead = 0;
		for (Tag value : tag.m_128437_("PaintingProgress", 10)) {
			// Unlike the set loops, this counts entries read rather than entries kept. The
			// post-increment processes exactly 256 entries, unparseable ones included.
			if (progressEntriesRead++ >= MAX_PERSISTED_IDS) break;
			CompoundTag entry = (CompoundTag) value;
			ResourceLocation painting = ResourceLocation.m_135820_(entry.m_128461_("Painting"));
			if (painting != null) {
				// Duplicate entries for the same painting are combined through
				// PaintingStatistics.merge instead of the later one replacing the earlier.
				paintingStatistics.merge(painting, PaintingStatistics.load(entry), PaintingStatistics::merge);
			}
		}
		// Restores the invariant for discovered paintings whose statistics entry was missing or
		// fell beyond the 256-entry cap.
		discoveredPaintings.forEach(discoveredPainting ->
			paintingStatistics.computeIfAbsent(discoveredPainting, ignored -> new PaintingStatistics())
		);
		equipmentVersion = Math.max(0, tag.m_128451_("EquipmentVersion"));
		activeSession = tag.m_128403_("ActiveSession") ? tag.m_128342_("ActiveSession") : null;
		emergencyReturnAnchor = tag.m_128441_("ReturnAnchor") ? ReturnAnchor.load(tag.m_128469_("ReturnAnchor")) : null;
	}

	private void deserializeBag(CompoundTag serializedBag) {
		// A stale or damaged save must not be able to change the bag's fixed storage size.
		CompoundTag normalizedBag = serializedBag.m_6426_();
		// ItemStackHandler sizes itself from Size, so a stored Size of 27 still yields 54 slots
		// here.
		normalizedBag.m_128405_("Size", BAG_SIZE);
		bag.deserializeNBT(normalizedBag);
	}

	public void copyFrom(MaryData source) {
		// Because the copy runs through NBT, load's caps apply to it: a source holding 300
		// completed journeys yields a copy with only 256.
		deserialize(source.serialize());
	}

	/**
	 * Mutable per-painting record in which -1 marks an unknown best time and an unrecorded
	 * excursion count.
	 */
	private static final class PaintingStatistics {
		/** Negative means unknown. */
		private long bestCompletionTimeTicks = PaintingProgressSnapshot.NO_COMPLETION_TIME;
		private int largestSuccessfulParty;
		/** Negative means no excursion count was recorded. */
		private int excursionCount = PaintingProgressSnapshot.NO_EXCURSION_COUNT;
		private final Set<ResourceLocation> discoveredSecrets = new HashSet<>();

		private CompoundTag save(ResourceLocation painting) {
			CompoundTag tag = new CompoundTag();
			tag.m_128359_("Painting", painting.toString());
			// Sentinel values are omitted, so load sees a missing key and restores -1.
			if (bestCompletionTimeTicks >= 0L) {
				tag.m_128356_("BestCompletionTimeTicks", bestCompletionTimeTicks);
			}
			tag.m_128405_("LargestSuccessfulParty", largestSuccessfulParty);
			if (excursionCount >= 0) tag.m_128405_("ExcursionCount", excursionCount);
			ListTag secrets = new ListTag();
			discoveredSecrets.stream()
				.sorted((left, right) -> left.toString().compareTo(right.toString()))
				.forEach(secret -> secrets.add(StringTag.m_129297_(secret.toString())));
			tag.m_128365_("DiscoveredSecrets", secrets);
			return tag;
		}

		private static PaintingStatistics load(CompoundTag tag) {
			PaintingStatistics statistics = new PaintingStatistics();
			// Stored values are clamped into 0..MAX_COMPLETION_TICKS, so a damaged negative time
			// loads as 0 rather than as unknown.
			statistics.bestCompletionTimeTicks = tag.m_128425_("BestCompletionTimeTicks", 4)
				? Math.min(MAX_COMPLETION_TICKS, Math.max(0L, tag.m_128454_("BestCompletionTimeTicks")))
				: PaintingProgressSnapshot.NO_COMPLETION_TIME;
			statistics.largestSuccessfulParty = Math.min(MAX_PARTY_STATISTIC, Math.max(0, tag.m_128451_("LargestSuccessfulParty")));
			statistics.excursionCount = tag.m_128425_("ExcursionCount", 3)
				? Math.min(MAX_EXCURSION_STATISTIC, Math.max(0, tag.m_128451_("ExcursionCount")))
				: PaintingProgressSnapshot.NO_EXCURSION_COUNT;
			for (Tag value : tag.m_128437_("DiscoveredSecrets", 8)) {
				if (statistics.discoveredSecrets.size() >= MAX_PERSISTED_SECRETS) break;
				ResourceLocation secret = ResourceLocation.m_135820_(value.m_7916_());
				if (secret != null) statistics.discoveredSecrets.add(secret);
			}
			return statistics;
		}

		private static PaintingStatistics merge(PaintingStatistics left, PaintingStatistics right) {
			// left takes right's time when left is unknown or right is known and smaller. For
			// example, left 500 and right 300 gives 300, and left -1 and right 700 gives 700.
			if (left.bestCompletionTimeTicks < 0L
				|| (right.bestCompletionTimeTicks >= 0L && right.bestCompletionTimeTicks < left.bestCompletionTimeTicks)) {
				left.bestCompletionTimeTicks = right.bestCompletionTimeTicks;
			}
			left.largestSuccessfulParty = Math.max(left.largestSuccessfulParty, right.largestSuccessfulParty);
			// The maximum makes any recorded count win over the -1 sentinel.
			left.excursionCount = Math.max(left.excursionCount, right.excursionCount);
			for (ResourceLocation secret : right.discoveredSecrets) {
				if (left.discoveredSecrets.size() >= MAX_PERSISTED_SECRETS) break;
				left.discoveredSecrets.add(secret);
			}
			// left is mutated in place and returned as the merged value.
			return left;
		}
	}
}
