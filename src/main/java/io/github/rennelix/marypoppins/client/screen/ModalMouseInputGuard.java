package io.github.rennelix.marypoppins.client.screen;

import java.util.HashSet;
import java.util.Set;

/** Tracks the mouse buttons owned by the Picture Book overlay until their releases arrive. */
final class ModalMouseInputGuard {
	/**
	 * A button stays captured from the press until its release, so the book owns the whole gesture
	 * even if it closes in between.
	 */
	private final Set<Integer> capturedButtons = new HashSet<>();

	void capture(int button) {
		capturedButtons.add(button);
	}

	boolean owns(int button) {
		return capturedButtons.contains(button);
	}

	/**
	 * This returns whether the button was captured, and clears it either way.
	 */
	boolean release(int button) {
		return capturedButtons.remove(button);
	}
}
