// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The start: plays the game's server and its local client. Loads the mods, opens (or creates) the
 * world in the game folder, reads one verb a line and prints what happens. The first player to
 * join is the local client.
 */
public final class Console {
    private final MinecraftServer server;
    private final PrintStream out;
    private UUID localId;

    public Console(Path gameDir, PrintStream out) {
        this.out = out;
        ModLoader.load(gameDir.resolve("config"));
        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
        SimpleChannel.localClient = () -> localId == null ? null : server.m_6846_().m_11259_(localId);
        flush();
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("ready; type a verb (join NAME, /COMMAND, tick N, stop)");
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.run(line)) return;
        }
        console.run("stop");
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (!runVerb(line.trim(), words)) return false;
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        flush();
        return true;
    }

    private boolean runVerb(String line, String[] words) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.startsWith("/")) {
            server.m_129892_().perform(server.consoleSource(), line.substring(1));
            return true;
        }
        switch (words[0]) {
            case "join" -> {
                UUID id = offlineId(words[1]);
                if (localId == null) localId = id;
                ServerPlayer player = server.m_6846_().login(new GameProfile(id, words[1]));
                if (id.equals(localId)) Minecraft.m_91087_().f_91074_ = player;
                out.println(words[1] + " joined" + (id.equals(localId) ? " (local client)" : ""));
            }
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                server.m_6846_().logout(player);
                if (player.m_20148_().equals(localId)) {
                    localId = null;
                    Minecraft.m_91087_().f_91074_ = null;
                }
                out.println(words[1] + " left");
            }
            case "op" -> {
                server.op(words[1]);
                out.println(words[1] + " is an operator (level 4)");
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) server.tick();
            }
            case "stop" -> {
                flush();
                server.stop();
                out.println("world saved; stopped");
                return false;
            }
            default -> {
                ServerPlayer player = player(words[0]);
                String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                if (!rest.startsWith("/")) throw new IllegalArgumentException("unknown verb: " + words[0]);
                server.m_129892_().perform(new CommandSourceStack(server, player), rest.substring(1));
            }
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Prints the console's feedback, each player's messages and the packets sent to remote players. */
    private void flush() {
        for (Component message : server.consoleOutput) out.println(message.getString());
        server.consoleOutput.clear();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            for (Component message : player.received) out.println("[" + player.m_6302_() + "] " + message.getString());
            player.received.clear();
        }
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            for (SimpleChannel.Sent sent : channel.sent) {
                out.println("[packet to " + sent.to().m_6302_() + "] " + sent.message());
            }
            channel.sent.clear();
        }
    }
}
