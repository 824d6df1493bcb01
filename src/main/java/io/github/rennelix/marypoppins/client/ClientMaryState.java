package io.github.rennelix.marypoppins.client;

/**
 * Client-side cache of the player's Mary state, kept in sync by
 * {@link io.github.rennelix.marypoppins.common.network.packet.MaryStatePacket}.
 */
public final class ClientMaryState {
    /**
     * These stay at the defaults false and 0 until the first state packet arrives.
     */
    private static boolean mary;
    private static int onboardingState;
    private static boolean inPaintingSession;

    /**
     * All three values are replaced together from one packet, so callers never see a mix of old
     * and new state.
     */
    public static void update(boolean isMary, int onboarding, boolean inSession) {
        mary = isMary;
        onboardingState = onboarding;
        inPaintingSession = inSession;
    }

    /** Whether this player is Mary. */
    public static boolean isMary() {
        return mary;
    }

    public static int onboardingState() {
        return onboardingState;
    }

    /** Whether the player is mid-session with a painting character. */
    public static boolean inPaintingSession() {
        return inPaintingSession;
    }

    /**
     * Static holder only. It is never instantiated.
     */
    private ClientMaryState() {}
}
