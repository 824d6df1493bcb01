// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.DataFiles;

/** The English table: every assets/NAMESPACE/lang/en_us.json on the class path, read on first use. */
public final class Language {
    private static Map<String, String> table;

    /** the English text for key, or the key itself */
    public static synchronized String translate(String key) {
        if (table == null) {
            table = new HashMap<>();
            DataFiles.find("assets", "lang").forEach((id, file) -> {
                if (id.m_135815_().equals("en_us")) read(file);
            });
        }
        return table.getOrDefault(key, key);
    }

    private static void read(Path file) {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(in).getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
