// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

/** A player's advancement progress, kept in <world>/advancements/<uuid>.json (criteria obtained per id). */
public class PlayerAdvancements {
    private final Path file;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(MinecraftServer server, UUID player) {
        file = server.worldFolder.resolve("advancements").resolve(player + ".json");
        try {
            if (!Files.exists(file)) return;
            // Each id here maps to a bare array of criterion names; the vanilla file stores a
            // timestamp per criterion, a done flag and a DataVersion.
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
                ResourceLocation id = ResourceLocation.m_135820_(e.getKey());
                Advancement advancement = id == null ? null : server.m_129889_().m_136041_(id);
                if (advancement != null) e.getValue().getAsJsonArray().forEach(c -> m_135996_(advancement).grant(c.getAsString()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** getOrStartProgress */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award one criterion; true when newly obtained (then saved) */
    public boolean m_135988_(Advancement advancement, String criterion) {
        if (!m_135996_(advancement).grant(criterion)) return false;
        JsonObject json = new JsonObject();
        progress.forEach((a, p) -> {
            JsonArray obtained = new JsonArray();
            p.obtained.forEach(obtained::add);
            if (!obtained.isEmpty()) json.add(a.id.toString(), obtained);
        });
        // Writes the whole file on every new criterion; vanilla award only marks progress changed,
        // saving later, and also gives rewards on completion.
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }
}
