// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The advancements found on the classpath under data/<ns>/advancements/**.json. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    public ServerAdvancementManager() {
        // Only criteria and requirements are read, once, at construction; parent, display and
        // rewards are ignored, unlike Minecraft, which builds full advancements from datapacks on
        // each reload.
        DataFiles.find("advancements").forEach((id, file) -> {
            JsonObject json;
            try {
                json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            List<String> criteria = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
            List<List<String>> requirements = new ArrayList<>();
            if (json.has("requirements")) {
                for (JsonElement group : json.getAsJsonArray("requirements")) {
                    List<String> names = new ArrayList<>();
                    group.getAsJsonArray().forEach(e -> names.add(e.getAsString()));
                    requirements.add(names);
                }
            } else {
                criteria.forEach(c -> requirements.add(List.of(c)));
            }
            advancements.put(id, new Advancement(id, criteria, requirements));
        });
    }

    /** getAdvancement, null when unknown */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
