// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** The server: levels by key, players, commands, advancements, a task queue and the tick count. */
public class MinecraftServer {
    public final Path worldFolder;
    /** The levels, overworld first (start() opens them). */
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /** Operators (permission level 4) by lower-case name, kept in ops.txt of the world folder. */
    private final Set<String> ops = new TreeSet<>();
    /** Command feedback for the console, which prints and clears it. */
    public final List<Component> consoleOutput = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** The game tests started by /test runall, played each tick. */
    public final GameTestRunner gameTests = new GameTestRunner();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        try {
            Path file = worldFolder.resolve("ops.txt");
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) if (!line.isBlank()) ops.add(line.trim());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel, null when there is no such level */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** getAdvancements */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** Queues a task; queued tasks run at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Opens the world: the overworld (a new one gets a stone floor at y 63, x and z -64..64, spawn 0 64 0),
     * one level per data/<ns>/dimension/*.json, the overworld's saved entities; then RegisterCommandsEvent and ServerStartedEvent.
     */
    public void start() {
        boolean fresh = !Files.exists(worldFolder.resolve("level.snbt"));
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
        levels.put(Level.f_46428_, overworld);
        if (fresh) {
            // A new world gets only this flat stone square, unlike Minecraft, which generates
            // terrain with the dimension's chunk generator.
            for (int x = -64; x <= 64; x++)
                for (int z = -64; z <= 64; z++) overworld.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
            overworld.setSpawn(new BlockPos(0, 64, 0));
        }
        for (ResourceLocation id : DataFiles.find("dimension").keySet()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            levels.putIfAbsent(key, new ServerLevel(this, key));
        }
        overworld.loadEntities();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Closes the world: ServerStoppingEvent, every player logs out (saved), every level is saved. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) playerList.logout(player);
        levels.values().forEach(ServerLevel::save);
    }

    /** One server tick: queued tasks, the START tick event, each level, the game tests, the END tick event. */
    public void tick() {
        tickCount++;
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        gameTests.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public int permissionLevel(ServerPlayer player) {
        // Every operator has level 4 here, unlike Minecraft, which keeps a level for each operator
        // in ops.json in the server folder.
        return ops.contains(player.m_6302_().toLowerCase(Locale.ROOT)) ? 4 : 0;
    }

    public CommandSourceStack consoleSource() {
        return new CommandSourceStack(this, null);
    }

    /** Makes a player (by name) an operator and writes ops.txt. */
    public void op(String name) {
        ops.add(name.toLowerCase(Locale.ROOT));
        try {
            Files.createDirectories(worldFolder);
            Files.write(worldFolder.resolve("ops.txt"), ops);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
