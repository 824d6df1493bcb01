// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps a game test runs in order, one per tick: a wait step repeats until it stops failing. */
public class GameTestSequence {
    public record Step(boolean waitUntil, Runnable action) {
    }

    private final GameTestHelper helper;
    public final List<Step> steps = new ArrayList<>();

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
    }

    /** thenWaitUntil */
    public GameTestSequence m_177552_(Runnable condition) {
        steps.add(new Step(true, condition));
        return this;
    }

    /** thenExecute */
    public GameTestSequence m_177562_(Runnable action) {
        steps.add(new Step(false, action));
        return this;
    }

    /** thenSucceed */
    public void m_177543_() {
        steps.add(new Step(false, helper::m_177412_));
    }
}
