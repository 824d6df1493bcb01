// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtText;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The players online; each is kept in the world folder as playerdata/<uuid>.snbt while offline. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers (live list) */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer by UUID, null when offline */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** getPlayerByName, ignoring case, null when offline */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** One per player UUID, read from and saved to the world folder. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(server, id));
    }

    /** Brings a player in where their file left them (a new one at the overworld spawn), then PlayerLoggedInEvent. */
    public ServerPlayer login(GameProfile profile) {
        Path file = file(profile.getId());
        CompoundTag tag;
        try {
            tag = Files.exists(file) ? NbtText.parse(Files.readString(file)) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLevel level = tag == null ? null
                : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("Dimension"))));
        if (level == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        if (tag != null) {
            player.m_20258_(tag);
        } else {
            BlockPos spawn = level.m_220360_();
            // A new player stands at the spawn's centre; the real server scatters new players
            // within the spawn radius.
            player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        }
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** PlayerLoggedOutEvent, then the player is saved to its file and leaves the level and the list. */
    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Path file = file(player.m_20148_());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, player.m_20240_(new CompoundTag()) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.m_284548_().removeEntity(player);
        players.remove(player);
        advancements.remove(player.m_20148_());
    }

    /**
     * After a death: the player is replaced by a new one at the overworld spawn; the old one is
     * removed (its capabilities invalidated), then Clone and PlayerRespawnEvent are posted.
     */
    public ServerPlayer respawn(ServerPlayer dead) {
        dead.m_146870_();
        players.remove(dead);
        // Always the overworld spawn; the real list uses the player's respawn point when one is
        // set.
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, dead.getGameProfile());
        BlockPos spawn = level.m_220360_();
        player.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
        return player;
    }

    private Path file(UUID id) {
        return server.worldFolder.resolve("playerdata").resolve(id + ".snbt");
    }
}
