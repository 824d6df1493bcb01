/*
 * Wraps a journey definition and forwards every definition method to it unchanged. The tick and
 * placement helpers each call createController and pass the call to the controller they get back.
 * With a definition such as WastelandJourney, which builds a new controller on every call, state
 * kept in controller fields does not last from one helper call to the next.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Delegates to a journey definition; per-session calls go through a freshly created controller. */
public final class PaintingJourney implements PaintingJourneyDefinition
{
    private final PaintingJourneyDefinition definition;

    public PaintingJourney(PaintingJourneyDefinition definition) { this.definition = definition; }
    public PaintingJourneyDefinition definition() { return definition; }
    @Override public ResourceLocation paintingVariant() { return definition.paintingVariant(); }
    @Override public ResourceLocation journeyId() { return definition.journeyId(); }
    @Override public PaintingJourneySceneBounds sceneBounds() { return definition.sceneBounds(); }
    /**
     * Forwarded explicitly, because the interface default would return sceneBounds() and skip a
     * definition's own participant box, such as the smaller one in WastelandJourney.
     */
    @Override public PaintingJourneySceneBounds participantBounds() { return definition.participantBounds(); }
    @Override public long durationTicks() { return definition.durationTicks(); }
    @Override public BlockPos entryPoint(PaintingSession session) { return definition.entryPoint(session); }
    @Override public void buildScene(ServerLevel level, PaintingSession session) { definition.buildScene(level, session); }
    @Override public void clearScene(ServerLevel level, PaintingSession session) { definition.clearScene(level, session); }
    @Override public PaintingJourneyController createController(PaintingSession session) { return definition.createController(session); }
    /**
     * Only tick runs here. Lifecycle hooks such as onStart are not called on the controller
     * created for this call.
     */
    public void tick(ServerLevel level, PaintingSession session) { createController(session).tick(level); }

    /**
     * Answers false unless the controller overrides canAttemptPlacement, because that is the
     * interface default.
     */
    public boolean canAttemptPlacement(PaintingSession session, BlockPos position, ItemStack usedStack)
    {
        return createController(session).canAttemptPlacement(position, usedStack);
    }

    public boolean explainInvalidPlacement(ServerPlayer player, PaintingSession session, BlockPos position, ItemStack usedStack)
    {
        return createController(session).explainInvalidPlacement(player, position, usedStack);
    }

    /**
     * The returned flag says whether the controller handled the placement. Every default answers
     * false.
     */
    public boolean handlePlacement(ServerLevel level, ServerPlayer player, PaintingSession session, BlockPos position, BlockState state)
    {
        return createController(session).handlePlacement(level, player, position, state);
    }
}
