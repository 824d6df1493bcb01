package io.github.rennelix.marypoppins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Console;
import net.minecraft.server.level.ServerPlayer;

/** Starts the README's console on a game folder and runs its verbs, as a player would type them. */
final class Host {
    private final Path gameDir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Console console;

    /** configLines are written under [gameplay] in config/marypoppins-common.toml before the start. */
    Host(Path gameDir, String... configLines) {
        this.gameDir = gameDir;
        // The config is read at start, so it must be written before the console starts.
        if (configLines.length > 0) writeConfig(configLines);
        start();
    }

    private void start() {
        console = new Console(gameDir, new PrintStream(out, true, StandardCharsets.UTF_8));
        // Start-up output is dropped, so the first run returns only its own lines.
        out.reset();
    }

    void writeConfig(String... lines) {
        try {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/marypoppins-common.toml"), "[gameplay]\n" + String.join("\n", lines) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the lines and returns what the console printed for them. */
    String run(String... lines) {
        // Cleared for each call, so the result holds only these lines' output.
        out.reset();
        for (String line : lines) console.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Stops (saving the world) and starts again on the same folder. */
    void restart() {
        // "stop" saves the world; the new console then reads the same folder.
        run("stop");
        start();
    }

    ServerPlayer player(String name) {
        return console.server().m_6846_().m_11255_(name);
    }

    Console console() {
        return console;
    }
}
