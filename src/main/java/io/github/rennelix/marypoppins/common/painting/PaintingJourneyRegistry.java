/*
 * Keeps every painting journey in two insertion-ordered maps, one keyed by painting variant and
 * one by journey ID, with both keys pointing at the same PaintingJourney wrapper built from a
 * definition. bootstrap fills them once with the wasteland journey, the stage journey and each
 * portrait journey. The lookup methods answer by either key, and the definition lookups map
 * through that wrapper. register rejects a repeated variant or ID before writing either map, so
 * the two maps always hold the same set of journeys.
 */
package io.github.rennelix.marypoppins.common.painting;

import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourney;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.WastelandJourney;
import io.github.rennelix.marypoppins.common.painting.journey.portrait.PortraitJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.stage.StageJourneyDefinition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class PaintingJourneyRegistry {
    /**
     * Insertion order is kept, so registeredPaintingVariants lists variants in the order they were
     * registered.
     */
    private static final Map<ResourceLocation, PaintingJourney> JOURNEYS_BY_VARIANT = new LinkedHashMap<>();
    private static final Map<ResourceLocation, PaintingJourney> JOURNEYS_BY_ID = new LinkedHashMap<>();
    private static boolean bootstrapped;

    /**
     * Synchronized, and the flag is set only after every register call has returned, so repeat
     * calls return early and a call that throws leaves the flag unset.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }

        register(new WastelandJourney());
        register(new StageJourneyDefinition());
        PortraitJourneyDefinition.all().forEach(PaintingJourneyRegistry::register);
        bootstrapped = true;
    }

    /**
     * Both duplicate checks run before either put, so a rejected definition leaves both maps
     * unchanged.
     */
    public static void register(PaintingJourneyDefinition definition) {
        if (JOURNEYS_BY_VARIANT.containsKey(definition.paintingVariant())) {
            throw new IllegalStateException("Duplicate painting journey variant: " + definition.paintingVariant());
        }
        if (JOURNEYS_BY_ID.containsKey(definition.journeyId())) {
            throw new IllegalStateException("Duplicate painting journey ID: " + definition.journeyId());
        }
        PaintingJourney journey = new PaintingJourney(definition);
        JOURNEYS_BY_VARIANT.put(definition.paintingVariant(), journey);
        JOURNEYS_BY_ID.put(definition.journeyId(), journey);
    }

    public static Optional<PaintingJourney> find(ResourceLocation paintingVariant) {
        return Optional.ofNullable(JOURNEYS_BY_VARIANT.get(paintingVariant));
    }

    public static Optional<PaintingJourney> findByJourneyId(ResourceLocation journeyId) {
        return Optional.ofNullable(JOURNEYS_BY_ID.get(journeyId));
    }

    public static Optional<PaintingJourneyDefinition> findDefinition(ResourceLocation paintingVariant) {
        return find(paintingVariant).map(PaintingJourney::definition);
    }

    public static Optional<PaintingJourneyDefinition> findDefinitionByJourneyId(ResourceLocation journeyId) {
        return findByJourneyId(journeyId).map(PaintingJourney::definition);
    }

    /**
     * Returns an unmodifiable snapshot of the keys, so registrations made later do not show up in
     * a list taken earlier.
     */
    public static List<ResourceLocation> registeredPaintingVariants() {
        return List.copyOf(JOURNEYS_BY_VARIANT.keySet());
    }

    private PaintingJourneyRegistry() {}
}
