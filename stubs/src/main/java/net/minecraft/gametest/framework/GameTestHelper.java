// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;

/** What a game test sees: its level, checks that throw GameTestAssertException, success and step sequences. */
public class GameTestHelper {
    private final ServerLevel level;
    boolean succeeded;
    /** The sequences started, for the game-test run to play. */
    final List<GameTestSequence> sequences = new ArrayList<>();

    GameTestHelper(ServerLevel level) {
        this.level = level;
    }

    /** getLevel */
    public ServerLevel m_177100_() {
        return level;
    }

    /** fail */
    public void m_177284_(String message) {
        throw new GameTestAssertException(message);
    }

    /** succeed */
    public void m_177412_() {
        succeeded = true;
    }

    /** assertTrue */
    public void m_246336_(boolean condition, String message) {
        if (!condition) m_177284_(message);
    }

    /** assertFalse */
    public void m_277053_(boolean condition, String message) {
        if (condition) m_177284_(message);
    }

    /** startSequence */
    public GameTestSequence m_177425_() {
        GameTestSequence sequence = new GameTestSequence(this);
        sequences.add(sequence);
        return sequence;
    }
}
