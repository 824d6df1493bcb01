/*
 * Adapts each portrait spec to the journey-definition interface, and routes sessions that still
 * carry old Storybook state to the matching Storybook definition and controller. The static list
 * is built once at class load from PortraitJourneyCatalog, and each constructor must find a
 * Storybook spec with the same path or it fails. Entry point, scene building and controller
 * creation all branch on usesLegacyStorybook, while bounds and scene clearing always use the
 * portrait scene builder.
 */
package io.github.rennelix.marypoppins.common.painting.journey.portrait;

import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneySceneBounds;
import io.github.rennelix.marypoppins.common.painting.journey.storybook.StorybookJourneyCatalog;
import io.github.rennelix.marypoppins.common.painting.journey.storybook.StorybookJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.storybook.StorybookJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.storybook.StorybookJourneySpec;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class PortraitJourneyDefinition implements PaintingJourneyDefinition {
    private static final String LEGACY_ROOT = "Storybook";
    /**
     * Built eagerly, so a portrait path with no Storybook counterpart throws during class
     * initialization rather than when a session starts.
     */
    private static final List<PortraitJourneyDefinition> DEFINITIONS = PortraitJourneyCatalog.all()
        .stream()
        .map(PortraitJourneyDefinition::new)
        .toList();

    private final PortraitJourneySpec spec;
    private final StorybookJourneySpec legacySpec;

    public PortraitJourneyDefinition(PortraitJourneySpec spec) {
        this.spec = spec;
        // Matching is by path alone; the first Storybook spec with an equal path wins.
        this.legacySpec = StorybookJourneyCatalog.all().stream()
            .filter(candidate -> candidate.path().equals(spec.path()))
            .findFirst()
            .orElseThrow(() -> new IllegalStateException(
                "Missing legacy Storybook compatibility recipe for " + spec.path()));
    }

    public static List<PortraitJourneyDefinition> all() { return DEFINITIONS; }
    public PortraitJourneySpec spec() { return spec; }

    // Legacy sessions keep a compound (NBT tag type 10) under the Storybook key.
    public boolean usesLegacyStorybook(PaintingSession session) {
        // A session that the portrait controller has claimed stays on the portrait path even if an
        // old Storybook compound is still present.
        return session.journeyState().m_128425_(LEGACY_ROOT, 10)
            && !PortraitJourneyController.ownsState(session);
    }

    @Override public ResourceLocation paintingVariant() { return spec.paintingVariant(); }
    @Override public ResourceLocation journeyId() { return spec.journeyId(); }
    @Override public PaintingJourneySceneBounds sceneBounds() { return PortraitSceneBuilder.BOUNDS; }
    @Override public PaintingJourneySceneBounds participantBounds() { return PortraitSceneBuilder.PARTICIPANT_BOUNDS; }
    @Override public long durationTicks() {
        // Converts configured seconds to ticks at 20 per second; a setting of 300 gives 6000
        // ticks.
        return MaryPoppinsConfig.JOURNEY_DURATION_SECONDS.get() * 20L;
    }

    @Override
    public BlockPos entryPoint(PaintingSession session) {
        return usesLegacyStorybook(session)
            ? legacyDefinition().entryPoint(session)
            : PortraitSceneBuilder.entry(session);
    }

    @Override
    public void buildScene(ServerLevel level, PaintingSession session) {
        if (usesLegacyStorybook(session)) legacyDefinition().buildScene(level, session);
        else PortraitSceneBuilder.build(level, session, spec);
    }

    @Override
    public void clearScene(ServerLevel level, PaintingSession session) {
        // Clearing does not branch, so legacy sessions are cleared by the portrait scene builder
        // too.
        PortraitSceneBuilder.clear(level, session);
    }

    @Override
    public PaintingJourneyController createController(PaintingSession session) {
        return usesLegacyStorybook(session)
            ? new StorybookJourneyController(legacySpec, session)
            : new PortraitJourneyController(spec, session);
    }

    private StorybookJourneyDefinition legacyDefinition() {
        // Builds a fresh Storybook definition from the matched legacy spec on each call instead of
        // caching one.
        return new StorybookJourneyDefinition(legacySpec);
    }
}
