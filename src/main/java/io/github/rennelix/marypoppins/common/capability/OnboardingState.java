/*
 * Stored by ordinal, so reordering constants changes what saved values mean.
 */
package io.github.rennelix.marypoppins.common.capability;

public enum OnboardingState {
	UNSEEN,
	LETTER_RECEIVED,
	ACCEPTED,
	DECLINED;

	public static OnboardingState fromOrdinal(int value) {
		OnboardingState[] values = values();
		// Values such as -1 or 4 fall back to UNSEEN.
		return value >= 0 && value < values.length ? values[value] : UNSEEN;
	}
}
