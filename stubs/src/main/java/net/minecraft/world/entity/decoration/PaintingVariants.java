// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.PaintingVariantTags;

/** The vanilla painting table (1.20.1): id, width and height in pixels; all but the four elements are placeable. */
public class PaintingVariants {
    private static final String TABLE = "kebab 16 16, aztec 16 16, alban 16 16, aztec2 16 16, bomb 16 16, plant 16 16,"
            + " wasteland 16 16, pool 32 16, courbet 32 16, sea 32 16, sunset 32 16, creebet 32 16, wanderer 16 32,"
            + " graham 16 32, match 32 32, bust 32 32, stage 32 32, void 32 32, skull_and_roses 32 32, wither 32 32,"
            + " fighters 64 32, pointer 64 64, pigscene 64 64, burning_skull 64 64, skeleton 64 48, earth 32 32,"
            + " wind 32 32, water 32 32, fire 32 32, donkey_kong 64 48";
    private static final List<String> NOT_PLACEABLE = List.of("earth", "wind", "water", "fire");

    /** Registers the table and the "placeable" tag (called by BuiltInRegistries). */
    public static void bootstrap() {
        MappedRegistry<PaintingVariant> registry = BuiltInRegistries.f_257051_;
        List<ResourceLocation> placeable = new ArrayList<>();
        for (String row : TABLE.split(",")) {
            String[] f = row.trim().split(" ");
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", f[0]);
            registry.register(id, new PaintingVariant(Integer.parseInt(f[1]), Integer.parseInt(f[2])));
            if (!NOT_PLACEABLE.contains(f[0])) placeable.add(id);
        }
        registry.bindTag(PaintingVariantTags.f_215870_, placeable);
    }
}
