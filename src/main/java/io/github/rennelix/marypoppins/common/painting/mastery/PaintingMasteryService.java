/*
 * Counts how many catalogue paintings a player has mastered from their capability data and grants
 * the milestone roles that count has reached. reconcile reads the capability, calls count, and
 * compares the result with the three PaintingMastery thresholds. The role IDs live in the
 * marypoppins namespace.
 */
package io.github.rennelix.marypoppins.common.painting.mastery;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Turns mastery capability state into milestone roles.
 */
public final class PaintingMasteryService {
    public static final ResourceLocation FIVE = id("mastery_five");
    public static final ResourceLocation HALFWAY = id("mastery_halfway");
    public static final ResourceLocation COMPLETE = id("mastery_complete");

    private PaintingMasteryService() {}

    public static int count(MaryData data) {
        int mastered = 0;
        for (PaintingMastery.Definition definition : PaintingMastery.all()) {
            // A painting counts only when both its journey is completed and its secret is recorded
            // for that variant, so the result lies between 0 and the catalogue size.
            if (data.hasCompletedJourney(definition.journeyId())
                    && data.hasDiscoveredPaintingSecret(definition.paintingVariant(),
                            definition.secretId())) {
                mastered++;
            }
        }
        return mastered;
    }

    /**
     * Awards every milestone role the player's mastery count has reached and
     * returns that count, or 0 when the player has no capability data.
     */
    public static int reconcile(ServerPlayer player) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) {
            return 0;
        }
        int mastered = count(data);
        // The thresholds are tested independently rather than as else-if, so 14 mastered awards
        // both FIVE and HALFWAY but not COMPLETE. Each call requests every role already reached
        // again.
        if (mastered >= PaintingMastery.FIRST_MILESTONE) MaryRoleService.award(player, FIVE);
        if (mastered >= PaintingMastery.HALFWAY_MILESTONE) MaryRoleService.award(player, HALFWAY);
        if (mastered >= PaintingMastery.COMPLETE_MILESTONE) MaryRoleService.award(player, COMPLETE);
        return mastered;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("marypoppins", path);
    }
}
