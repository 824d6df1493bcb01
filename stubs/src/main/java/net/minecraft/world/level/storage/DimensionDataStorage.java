// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtText;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data, one readable text file per name: FOLDER/NAME.snbt holding {data:{...}}. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** computeIfAbsent: the cached data, else the data read from its file, else a new one */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            // Reads text SNBT from NAME.snbt, unlike Minecraft, which reads compressed NBT from
            // NAME.dat.
            Path file = folder.resolve(name + ".snbt");
            try {
                data = Files.exists(file) ? load.apply(NbtText.parse(Files.readString(file)).m_128469_("data")) : create.get();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes the dirty data */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(name + ".snbt"), tag.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
