/*
 * Describes a painting journey: the painting variant and journey id, the scene box and participant
 * box around a session origin, the duration in ticks, the entry point, and how the scene is built,
 * cleared and given a controller.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Describes a painting journey: its scene, timing and controller. */
public interface PaintingJourneyDefinition
{
    ResourceLocation paintingVariant();
    ResourceLocation journeyId();
    PaintingJourneySceneBounds sceneBounds();
    /**
     * By default, participants are bounded by the same box as the scene.
     */
    default PaintingJourneySceneBounds participantBounds() { return sceneBounds(); }
    long durationTicks();
    BlockPos entryPoint(PaintingSession session);
    void buildScene(ServerLevel level, PaintingSession session);
    void clearScene(ServerLevel level, PaintingSession session);
    PaintingJourneyController createController(PaintingSession session);
    /**
     * Derived from the scene bounds, so a definition with custom participant bounds still gets its
     * radius from the scene box.
     */
    default int regionRadius() { return sceneBounds().horizontalRadius(); }
}
