/*
 * Defines the fixed catalogue of 26 masterable painting variants and derives each one's IDs and
 * translation keys from its path. A read-only index keyed by painting-variant ID serves lookups.
 * Lookups then combine journey completion, discovery and found secrets into one of four statuses.
 * The milestone constants are the mastery counts at which rewards are granted elsewhere.
 */
package io.github.rennelix.marypoppins.common.painting.mastery;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * The set of painting variants that can be mastered by completing their
 * journey and discovering their secret.
 */
public final class PaintingMastery {
    public static final int FIRST_MILESTONE = 5;
    public static final int HALFWAY_MILESTONE = 13;
    /**
     * Equals the number of entries in PATHS, so reaching it means every listed painting is
     * mastered.
     */
    public static final int COMPLETE_MILESTONE = 26;

    private static final List<String> PATHS = List.of(
            "alban", "aztec", "aztec2", "bomb", "burning_skull", "bust", "courbet", "creebet",
            "donkey_kong", "fighters", "graham", "kebab", "match", "pigscene", "plant", "pointer",
            "pool", "sea", "skeleton", "skull_and_roses", "stage", "sunset", "void", "wanderer",
            "wasteland", "wither");
    /**
     * Keeps the order of PATHS, and all() returns this list as is.
     */
    private static final List<Definition> DEFINITIONS =
            PATHS.stream().map(Definition::new).toList();
    /**
     * Has to be declared after DEFINITIONS, because static fields are set in text order and
     * index() reads DEFINITIONS; in the other order the loop would get null and throw during class
     * initialisation.
     */
    private static final Map<ResourceLocation, Definition> BY_VARIANT = index();

    private PaintingMastery() {}

    public static List<Definition> all() {
        return DEFINITIONS;
    }

    /**
     * Looks up a definition by its Minecraft painting-variant ID.
     */
    public static Optional<Definition> find(ResourceLocation paintingVariant) {
        return Optional.ofNullable(BY_VARIANT.get(paintingVariant));
    }

    public static boolean isPracticallyPerfect(ResourceLocation paintingVariant,
            boolean completed,
            Collection<ResourceLocation> discoveredSecrets) {
        Definition definition = BY_VARIANT.get(paintingVariant);
        // The collection is only searched when the journey is completed and the variant is known,
        // because the && stops at the first false. An unknown variant is never practically
        // perfect.
        return completed && definition != null && discoveredSecrets.contains(definition.secretId());
    }

    public static Status status(ResourceLocation paintingVariant,
            boolean discovered,
            boolean completed,
            Collection<ResourceLocation> discoveredSecrets) {
        // The checks go from strongest to weakest. A completed journey without its secret gives
        // COMPLETED; discovered but not completed gives FOUND. An unknown variant can still reach
        // COMPLETED or FOUND.
        if (isPracticallyPerfect(paintingVariant, completed, discoveredSecrets)) {
            return Status.PRACTICALLY_PERFECT;
        }
        if (completed) {
            return Status.COMPLETED;
        }
        return discovered ? Status.FOUND : Status.LOCKED;
    }

    private static Map<ResourceLocation, Definition> index() {
        Map<ResourceLocation, Definition> definitions = new LinkedHashMap<>();
        for (Definition definition : DEFINITIONS) {
            // Map.put returns the earlier value for the same key, so a repeated path in PATHS is
            // caught here instead of silently replacing the earlier definition.
            Definition duplicate = definitions.put(definition.paintingVariant(), definition);
            if (duplicate != null) {
                throw new IllegalStateException("Duplicate painting mastery variant: "
                        + definition.paintingVariant());
            }
        }
        return Map.copyOf(definitions);
    }

    public enum Status {
        LOCKED,
        FOUND,
        COMPLETED,
        PRACTICALLY_PERFECT
    }

    public record Definition(
            String path,
            ResourceLocation paintingVariant,
            ResourceLocation journeyId,
            ResourceLocation secretId,
            String nameKey,
            String hintKey) {
        /**
         * Every other component is derived from the path; for "sea" that gives minecraft:sea,
         * marypoppins:sea, marypoppins:mastery/sea and keys mastery.marypoppins.sea.name and
         * .hint.
         */
        private Definition(String path) {
            this(
                    path,
                    ResourceLocation.fromNamespaceAndPath("minecraft", path),
                    ResourceLocation.fromNamespaceAndPath("marypoppins", path),
                    ResourceLocation.fromNamespaceAndPath("marypoppins",
                            "mastery/" + path),
                    "mastery.marypoppins." + path + ".name",
                    "mastery.marypoppins." + path + ".hint");
        }
    }
}
