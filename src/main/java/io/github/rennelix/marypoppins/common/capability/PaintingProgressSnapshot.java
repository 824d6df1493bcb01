/*
 * Immutable view of one painting's progress, built by MaryData.paintingProgress. The compact
 * constructor raises values below the sentinels, so a time of -9 becomes -1 and a party of -2
 * becomes 0. It also replaces the secret list with an unmodifiable copy.
 */
package io.github.rennelix.marypoppins.common.capability;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Persistent, painting-scoped progress facts. */
public record PaintingProgressSnapshot(
	ResourceLocation paintingVariant,
	boolean discovered,
	boolean completed,
	long bestCompletionTimeTicks,
	int largestSuccessfulParty,
	int excursionCount,
	List<ResourceLocation> discoveredSecrets
) {
	public static final long NO_COMPLETION_TIME = -1L;
	public static final int NO_EXCURSION_COUNT = -1;

	public PaintingProgressSnapshot {
		bestCompletionTimeTicks = Math.max(NO_COMPLETION_TIME, bestCompletionTimeTicks);
		largestSuccessfulParty = Math.max(0, largestSuccessfulParty);
		excursionCount = Math.max(NO_EXCURSION_COUNT, excursionCount);
		discoveredSecrets = List.copyOf(discoveredSecrets);
	}

	/**
	 * Only false for the -1 sentinel, since smaller values are raised to it.
	 */
	public boolean hasCompletionTime() {
		return bestCompletionTimeTicks >= 0L;
	}
}
