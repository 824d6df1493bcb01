// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** Host helper: the classpath's data/<ns>/<kind>/**.json files by id (ns:path without .json). */
public final class DataFiles {
    public static Map<ResourceLocation, Path> find(String kind) {
        return find("data", kind);
    }

    /** The same under another root folder, e.g. assets/<ns>/lang. */
    public static Map<ResourceLocation, Path> find(String root, String kind) {
        // This reads classpath folders directly, unlike Minecraft, which loads data only from
        // enabled data packs through its resource manager.
        Map<ResourceLocation, Path> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(DataFiles.class.getClassLoader().getResources(root))) {
                URI uri = url.toURI();
                Path data;
                try {
                    data = Path.of(uri);
                } catch (FileSystemNotFoundException e) {
                    data = FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
                }
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Path rel = data.relativize(file);
                        String name = rel.toString().replace(rel.getFileSystem().getSeparator(), "/");
                        if (rel.getNameCount() < 3 || !rel.getName(1).toString().equals(kind) || !name.endsWith(".json")) continue;
                        String ns = rel.getName(0).toString();
                        found.put(ResourceLocation.fromNamespaceAndPath(ns, name.substring(ns.length() + kind.length() + 2, name.length() - 5)), file);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private DataFiles() {
    }
}
