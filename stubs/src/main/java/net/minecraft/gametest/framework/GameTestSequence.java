// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** Steps a game test runs in order, from the tick of the test method: a wait step is checked each tick until it holds. */
public class GameTestSequence {
    private record Step(boolean waitUntil, Runnable action) {
    }

    private final GameTestHelper helper;
    private final List<Step> steps = new ArrayList<>();
    private int next;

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

    /** One tick: runs the steps in turn until a wait step still fails; returns its message (null when none waits). */
    String tick() {
        for (; next < steps.size(); next++) {
            try {
                steps.get(next).action().run();
            } catch (GameTestAssertException e) {
                if (!steps.get(next).waitUntil()) throw e;
                return e.getMessage();
            }
        }
        return null;
    }
}
