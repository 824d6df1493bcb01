package io.github.rennelix.marypoppins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 23: /test runall from the console runs the mod's five game tests in the host, and they pass. */
class GameTestRunTest {
    @Test
    void runAllPassesTheFiveGameTests(@TempDir Path gameDir) {
        // 400 ticks give all five game tests time to finish.
        String out = new Host(gameDir).run("/test runall", "tick 400");

        // Only lines that start with the tests' class prefix and end in "passed" are counted, so
        // exactly five must pass.
        assertEquals(5, out.lines().filter(line -> line.startsWith("paintingmasterygametests.") && line.endsWith(" passed")).count(), out);
        assertTrue(out.contains("All 5 tests passed"), out);
    }
}
