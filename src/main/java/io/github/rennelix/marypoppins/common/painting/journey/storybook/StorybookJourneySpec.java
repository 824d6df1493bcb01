/*
 * Describes one Storybook journey as an immutable record and rejects an inconsistent one at
 * construction time, so anything holding a spec can rely on its shape. The compact constructor
 * checks the palette, the goal count and the goal IDs, and ties offering items to the DELIVERY
 * archetype. The Goal factories build prefixed IDs and choose whether an offering is present. The
 * same path string yields the painting variant, the journey ID and the title key.
 */
package io.github.rennelix.marypoppins.common.painting.journey.storybook;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Data describing a Storybook journey: its painting, palette and three goals.
 */
public record StorybookJourneySpec(
        String path,
        Archetype archetype,
        Block floor,
        Block accent,
        Block trim,
        List<Goal> goals) {

    public StorybookJourneySpec {
        Objects.requireNonNull(path, "path");
        Objects.requireNonNull(archetype, "archetype");
        Objects.requireNonNull(floor, "floor");
        Objects.requireNonNull(accent, "accent");
        Objects.requireNonNull(trim, "trim");
        // List.copyOf throws on a null list or a null goal and gives an unmodifiable copy, so
        // later changes to the caller's list cannot alter the spec; the checks below run on this
        // copy.
        goals = List.copyOf(goals);
        if (path.isBlank() || goals.size() != 3) {
            throw new IllegalArgumentException("A Storybook journey needs an ID and exactly three goals");
        }
        // Offerings must match the archetype in both directions: a DELIVERY journey needs an item
        // on each goal, and any other archetype must have none, which is what Goal.visit produces.
        if (archetype == Archetype.DELIVERY && goals.stream().anyMatch(goal -> goal.offering() == null)) {
            throw new IllegalArgumentException("Delivery goals require vanilla offering items");
        }
        if (archetype != Archetype.DELIVERY && goals.stream().anyMatch(goal -> goal.offering() != null)) {
            throw new IllegalArgumentException("Only Delivery goals may declare offering items");
        }
        // Duplicate IDs shrink the distinct count, so two deliver("cake", ...) goals both become
        // "deliver_cake" and the result is 1 against 3, which throws; deliver_x and visit_x never
        // clash.
        if (goals.stream().map(Goal::id).distinct().count() != goals.size()) {
            throw new IllegalArgumentException("Storybook goal IDs must be unique within a journey");
        }
    }

    /**
     * One path, two namespaces: path "kebab" gives minecraft:kebab here, marypoppins:kebab from
     * journeyId, and "journey.marypoppins.kebab.title" from titleKey.
     */
    public ResourceLocation paintingVariant() {
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    public ResourceLocation journeyId() {
        return ResourceLocation.fromNamespaceAndPath("marypoppins", path);
    }

    public String titleKey() {
        return "journey.marypoppins." + path + ".title";
    }

    public enum Archetype {
        DELIVERY("delivery"),
        SIGNAL("signal"),
        TRAVERSE("traverse");

        private final String translationPath;

        Archetype(String translationPath) {
            this.translationPath = translationPath;
        }

        public String translationPath() {
            return translationPath;
        }
    }

    public record Goal(String id, Item offering, Block marker) {
        /**
         * offering may be null here, which marks a non-delivery goal; id and marker may not.
         */
        public Goal {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(marker, "marker");
            if (id.isBlank()) {
                throw new IllegalArgumentException("Storybook goal IDs may not be blank");
            }
        }

        /**
         * The marker is not checked here because the canonical Goal constructor rejects a null
         * marker.
         */
        public static Goal deliver(String stableKey, Item offering, Block marker) {
            Objects.requireNonNull(stableKey, "stableKey");
            Objects.requireNonNull(offering, "offering");
            if (stableKey.isBlank()) {
                throw new IllegalArgumentException("Delivery goal key may not be blank");
            }
            return new Goal("deliver_" + stableKey, offering, marker);
        }

        public static Goal visit(String stableKey, Block marker) {
            Objects.requireNonNull(stableKey, "stableKey");
            Objects.requireNonNull(marker, "marker");
            if (stableKey.isBlank()) {
                throw new IllegalArgumentException("Visit goal key may not be blank");
            }
            return new Goal("visit_" + stableKey, null, marker);
        }
    }
}
