// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.server.DataFiles;

/** The English table: every assets/NAMESPACE/lang/en_us.json on the class path, read on first use. */
public final class Language {
    private static final Pattern VANILLA_NAME = Pattern.compile("(?:item|block|entity)\\.minecraft\\.([a-z0-9_]+)");
    private static Map<String, String> table;

    /** the English text for key, or the key itself */
    public static synchronized String translate(String key) {
        if (table == null) {
            table = new HashMap<>();
            DataFiles.find("assets", "lang").forEach((id, file) -> {
                if (id.m_135815_().equals("en_us")) read(file);
            });
        }
        String text = table.get(key);
        if (text != null) return text;
        if (key.equals("container.inventory")) return "Inventory";
        // Vanilla names are not shipped with the stand-in: "block.minecraft.red_tulip" reads "Red Tulip".
        Matcher vanilla = VANILLA_NAME.matcher(key);
        return vanilla.matches() ? Arrays.stream(vanilla.group(1).split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")) : key;
    }

    private static void read(Path file) {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Values are kept as written; the game's loader also turns %d and %f style
            // placeholders into %s.
            JsonParser.parseReader(in).getAsJsonObject().entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
