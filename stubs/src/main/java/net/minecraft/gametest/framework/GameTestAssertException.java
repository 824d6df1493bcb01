// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

/** A failed game-test check. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
