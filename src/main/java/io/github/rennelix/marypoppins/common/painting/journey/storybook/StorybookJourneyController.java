/*
 * Runs one painting session's storybook journey, whose progress lives in a "Storybook" compound
 * inside the session's journey state: a schema entry, the current goal id, completed goal ids and
 * a goal-to-custodian UUID map. Lifecycle hooks and tick first call reconcileState to repair that
 * compound, then drive the spec's goals strictly in order. Signal goals finish on a marker click,
 * traverse goals when a participant stands over the marker, and delivery goals when the goal's
 * tagged offering is used on it. For delivery, offerings tagged with the session and goal ids are
 * tracked through containers, dropped items and participants, and reinserted when none can be
 * found. Finishing the last goal hands off to PaintingSessionService.complete, and onCompleted and
 * onCleanup strip every session-tagged item.
 */
package io.github.rennelix.marypoppins.common.painting.journey.storybook;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Session-scoped runtime for the three Storybook Journey archetypes.  Goals are completed in
 * order and players always see the single current objective.
 */
public final class StorybookJourneyController implements PaintingJourneyController {
    /**
     * Written only when the schema entry is missing; nothing here reads it back.
     */
    private static final int SCHEMA_VERSION = 1;
    private static final String ROOT = "Storybook";
    private static final String SCHEMA = "SchemaVersion";
    private static final String CURRENT_GOAL = "CurrentGoal";
    private static final String COMPLETED_GOALS = "CompletedGoals";
    private static final String CUSTODIANS = "Custodians";
    /**
     * Stack tag holding the goal id; isOfferingFor matches on it, so an offering counts only for
     * the goal it was created for.
     */
    private static final String QUEST_GOAL_TAG = "MaryPoppinsStorybookGoal";
    /**
     * Compared against the toolkit id in onToolkitUsed, the route by which the tape can show a
     * clue without a block click.
     */
    private static final ResourceLocation MEASURING_TAPE =
            ResourceLocation.fromNamespaceAndPath("marypoppins", "measuring_tape");

    private final StorybookJourneySpec spec;
    /**
     * Built from spec. Supplies goal and supply positions and scene bounds relative to the session
     * origin, and is handed the completed goal ids through reconcileEssentials after each state
     * change.
     */
    private final StorybookJourneyDefinition definition;
    private final PaintingSession session;

    public StorybookJourneyController(StorybookJourneySpec spec, PaintingSession session) {
        this.spec = spec;
        this.definition = new StorybookJourneyDefinition(spec);
        this.session = session;
    }

    @Override
    public PaintingSession session() {
        return session;
    }

    @Override
    public void onStart(ServerLevel level) {
        // reconcileState must run first so the sub-compounds and current goal exist before
        // anything reads them; its result only decides whether the session is marked changed.
        boolean changed = reconcileState();
        definition.reconcileEssentials(level, session, completedGoalIds());
        if (spec.archetype() == StorybookJourneySpec.Archetype.DELIVERY) {
            // Only delivery journeys carry offerings. Any incomplete goal with no copy anywhere
            // and no offline custodian gets a fresh one here.
            changed |= ensureOfferingsAvailable(level);
        }
        if (changed) changed(level);
    }

    @Override
    public void onResume(ServerLevel level) {
        boolean changed = reconcileState();
        definition.reconcileEssentials(level, session, completedGoalIds());
        // A resumed session whose goals are all done is completed here instead of being reseeded.
        // changed is called first, so repaired state is marked even when reconcileState reported
        // nothing.
        if (allGoalsComplete()) {
            if (session.state() != PaintingSession.State.COMPLETED) {
                changed(level);
                PaintingSessionService.complete(level.m_7654_(), session);
            }
            return;
        }
        if (spec.archetype() == StorybookJourneySpec.Archetype.DELIVERY) {
            changed |= ensureOfferingsAvailable(level);
        }
        if (changed) changed(level);
    }

    @Override
    public void onPlayerEntered(ServerLevel level, ServerPlayer player) {
        if (reconcileState()) changed(level);
        StorybookJourneySpec.Goal current = currentGoal();
        // After reconcileState, a null current goal means no incomplete goal remains, so the
        // player only gets the completed message.
        if (current == null) {
            player.m_5661_(Component.m_237110_(
                    "message.marypoppins.journey.storybook.completed",
                    Component.m_237115_(spec.titleKey())), false);
            return;
        }
        sendObjective(player, current);
        // Reseeding on entry restores any offering that has no copy in supplies, dropped items or
        // participant inventories.
        if (spec.archetype() == StorybookJourneySpec.Archetype.DELIVERY && ensureOfferingsAvailable(level)) {
            changed(level);
        }
    }

    @Override
    public void onPlayerDisconnected(ServerLevel level, ServerPlayer player) {
        // Custody matters only for delivery journeys. Each incomplete goal whose offering the
        // leaving player carries is recorded against their UUID. ensureOfferingsAvailable then
        // treats that copy as held offline and does not create a duplicate while they are away.
        if (spec.archetype() != StorybookJourneySpec.Archetype.DELIVERY) return;
        boolean changed = false;
        for (StorybookJourneySpec.Goal goal : spec.goals()) {
            if (!isGoalComplete(goal) && playerHasOffering(player, goal)) {
                custodians().m_128362_(goal.id(), player.m_20148_());
                changed = true;
            }
        }
        if (changed) changed(level);
    }

    @Override
    public void onPlayerExited(ServerLevel level, ServerPlayer player) {
        if (spec.archetype() != StorybookJourneySpec.Archetype.DELIVERY) return;
        // Custody held by the exiting player is cleared, so their copy no longer blocks a
        // replacement.
        CompoundTag custody = custodians();
        boolean changed = false;
        for (StorybookJourneySpec.Goal goal : spec.goals()) {
            if (custody.m_128403_(goal.id()) && player.m_20148_().equals(custody.m_128342_(goal.id()))) {
                custody.m_128473_(goal.id());
                changed = true;
            }
        }
        // Reseeding is skipped during cleanup and after completion, because those phases remove
        // quest items instead.
        if (session.state() != PaintingSession.State.CLEANUP
                && session.state() != PaintingSession.State.COMPLETED) {
            changed |= ensureOfferingsAvailable(level);
        }
        if (changed) changed(level);
    }

    @Override
    public InteractionResult onBlockInteract(ServerLevel level, ServerPlayer player,
            PaintingSession ignored, BlockPos position, ItemStack heldStack) {
        // A completed session rejects every interaction with FAIL, the tape included.
        if (session.state() == PaintingSession.State.COMPLETED) return InteractionResult.FAIL;
        // The measuring tape bypasses goal handling. Only Mary may use it, it is gated by a
        // 40-tick cooldown, and it shows the current goal's clue.
        if (heldStack.m_150930_(ModItems.MEASURING_TAPE.get())) {
            if (!MaryRoleService.isMary(player)) {
                player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.denied"), true);
                return InteractionResult.FAIL;
            }
            if (player.m_36335_().m_41519_(ModItems.MEASURING_TAPE.get())) {
                player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.cooldown"), true);
                return InteractionResult.FAIL;
            }
            showClue(level, player);
            player.m_36335_().m_41524_(ModItems.MEASURING_TAPE.get(), 40);
            return InteractionResult.SUCCESS;
        }
        int clickedIndex = definition.goalIndexAt(session, position);
        // A negative index means the block is not a goal marker, so PASS leaves the normal
        // interaction alone.
        if (clickedIndex < 0) return InteractionResult.PASS;
        StorybookJourneySpec.Goal clicked = spec.goals().get(clickedIndex);
        if (isGoalComplete(clicked)) {
            player.m_5661_(Component.m_237115_(
                    "message.marypoppins.journey.storybook.already"), true);
            return InteractionResult.FAIL;
        }
        StorybookJourneySpec.Goal current = currentGoal();
        if (current == null) return InteractionResult.FAIL;
        // Goals must be done in order. For example, with goals a, b and c and only a done,
        // clicking c's marker gives wrong_order.
        if (!clicked.id().equals(current.id())) {
            player.m_5661_(Component.m_237115_(
                    "message.marypoppins.journey.storybook.wrong_order"), true);
            return InteractionResult.FAIL;
        }
        return switch (spec.archetype()) {
            case SIGNAL -> {
                completeGoal(level, player, current);
                yield InteractionResult.SUCCESS;
            }
            // Traverse goals cannot be completed by clicking; the click only repeats the
            // objective. tick completes them through participantAt.
            case TRAVERSE -> {
                player.m_5661_(Component.m_237110_(
                        "message.marypoppins.journey.storybook.traverse",
                        Component.m_237115_(current.marker().m_7705_())), true);
                yield InteractionResult.FAIL;
            }
            case DELIVERY -> handleDelivery(level, player, current, heldStack);
        };
    }

    @Override
    public void onToolkitUsed(ServerLevel level, ServerPlayer player,
            PaintingSession ignored, ResourceLocation toolId) {
        // showClue itself does nothing once no current goal remains.
        if (MEASURING_TAPE.equals(toolId) && session.state() != PaintingSession.State.COMPLETED) {
            showClue(level, player);
        }
    }

    @Override
    public void tick(ServerLevel level) {
        // Tick work stops once the session is COMPLETED. Until then, a null current goal here
        // triggers completion.
        if (session.state() == PaintingSession.State.COMPLETED) return;
        if (reconcileState()) changed(level);
        StorybookJourneySpec.Goal current = currentGoal();
        if (current == null) {
            PaintingSessionService.complete(level.m_7654_(), session);
            return;
        }

        // Game time acts as a shared clock for the schedules below. Updraft runs every tick, the
        // marker check every 2 ticks, marker particles and custody tracking every 10, and
        // reseeding every 100. At time 100, all of them fire.
        long gameTime = level.m_7654_().m_129783_().m_46467_();
        if (spec.archetype() == StorybookJourneySpec.Archetype.TRAVERSE) {
            applyTraverseUpdraft(level);
            if (gameTime % 2L == 0L) {
                ServerPlayer visitor = participantAt(level, definition.goalPosition(session, goalIndex(current)));
                if (visitor != null) {
                    completeGoal(level, visitor, current);
                    // Returning skips the marker particles for a goal that has just been
                    // completed.
                    return;
                }
            }
        }
        if (gameTime % 10L == 0L) showMarker(level, current);

        if (spec.archetype() == StorybookJourneySpec.Archetype.DELIVERY) {
            boolean changed = false;
            if (gameTime % 10L == 0L) changed |= trackOnlineCustody(level);
            if (gameTime % 100L == 0L) changed |= ensureOfferingsAvailable(level);
            if (changed) changed(level);
        }
    }

    @Override
    public void onCompleted(ServerLevel level) {
        // Runs once more with the final completed set before quest items are removed.
        definition.reconcileEssentials(level, session, completedGoalIds());
        removeQuestItems(level);
        // Celebration point 2 up and 5 along z from the origin. For example, origin (10, 64, 20)
        // gives particles centred at (10.5, 66, 25.5).
        BlockPos center = session.origin().m_7918_(0, 2, 5);
        level.m_8767_(ParticleTypes.f_123767_,
                center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5,
                40, 8.0, 2.5, 8.0, 0.08);
        level.m_5594_(null, center, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.15F);
        broadcast(level, Component.m_237110_("message.marypoppins.journey.storybook.completed",
                Component.m_237115_(spec.titleKey())));
    }

    @Override
    public void onCleanup(ServerLevel level) {
        // Cleanup only strips session-tagged items and sends no messages or effects.
        removeQuestItems(level);
    }

    private InteractionResult handleDelivery(ServerLevel level, ServerPlayer player,
            StorybookJourneySpec.Goal current, ItemStack heldStack) {
        // The session tag is checked before the goal match, so an untagged or foreign item gets
        // the quest_item message rather than wrong_item.
        if (!QuestItemUtil.belongsTo(heldStack, session.id())) {
            player.m_5661_(Component.m_237115_(
                    "message.marypoppins.journey.storybook.quest_item"), true);
            return InteractionResult.FAIL;
        }
        if (!isOfferingFor(heldStack, current)) {
            player.m_5661_(Component.m_237110_(
                    "message.marypoppins.journey.storybook.wrong_item",
                    current.offering().m_41466_()), true);
            return InteractionResult.FAIL;
        }
        // One item is consumed before completion unless the player's ability flag exempts them.
        if (!player.m_150110_().f_35937_) heldStack.m_41774_(1);
        completeGoal(level, player, current);
        return InteractionResult.SUCCESS;
    }

    private void completeGoal(ServerLevel level, ServerPlayer actor, StorybookJourneySpec.Goal goal) {
        // This guard keeps repeat calls from tick or clicks from completing a goal twice or
        // advancing a finished session.
        if (isGoalComplete(goal) || session.state() == PaintingSession.State.COMPLETED) return;
        completedGoals().m_128379_(goal.id(), true);
        custodians().m_128473_(goal.id());
        // The next goal is the first incomplete one in spec order, not the index after this goal,
        // so goals already done are skipped.
        StorybookJourneySpec.Goal next = firstIncompleteGoal();
        if (next == null) {
            storyState().m_128473_(CURRENT_GOAL);
        } else {
            storyState().m_128359_(CURRENT_GOAL, next.id());
        }
        definition.reconcileEssentials(level, session, completedGoalIds());
        changed(level);
        BlockPos position = definition.goalPosition(session, goalIndex(goal));
        level.m_8767_(ParticleTypes.f_123748_,
                position.m_123341_() + 0.5, position.m_123342_() + 1.0, position.m_123343_() + 0.5,
                20, 0.7, 0.6, 0.7, 0.04);
        level.m_5594_(null, position, SoundEvents.f_11871_, SoundSource.BLOCKS, 0.8F, 1.2F);
        // Progress counts all completed goals against the total, for example 2 of 3 after the
        // second goal.
        broadcast(level, Component.m_237110_("message.marypoppins.journey.storybook.progress",
                completedGoalIds().size(), spec.goals().size()));

        // On the last goal the session is completed, and no further objective is sent.
        if (next == null) {
            PaintingSessionService.complete(level.m_7654_(), session);
            return;
        }
        for (ServerPlayer participant : onlineParticipants(level)) {
            sendObjective(participant, next);
        }
    }

    private void sendObjective(ServerPlayer player, StorybookJourneySpec.Goal goal) {
        // The message key follows the archetype. Delivery objectives also name the offering item,
        // using its description.
        Component marker = Component.m_237115_(goal.marker().m_7705_());
        switch (spec.archetype()) {
            case SIGNAL -> player.m_5661_(Component.m_237110_(
                    "message.marypoppins.journey.storybook.signal", marker), false);
            case TRAVERSE -> player.m_5661_(Component.m_237110_(
                    "message.marypoppins.journey.storybook.traverse", marker), false);
            case DELIVERY -> player.m_5661_(Component.m_237110_(
                    "message.marypoppins.journey.storybook.delivery", goal.offering().m_41466_(), marker), false);
        }
    }

    private void showClue(ServerLevel level, ServerPlayer player) {
        // Shows nothing when no goal is current; otherwise it sends an action-bar clue and
        // particles just above the goal block.
        StorybookJourneySpec.Goal current = currentGoal();
        if (current == null) return;
        BlockPos position = definition.goalPosition(session, goalIndex(current));
        player.m_5661_(Component.m_237110_(
                "message.marypoppins.journey.storybook.clue",
                Component.m_237115_(current.marker().m_7705_())), true);
        level.m_8767_(ParticleTypes.f_123810_,
                position.m_123341_() + 0.5, position.m_123342_() + 1.15, position.m_123343_() + 0.5,
                18, 0.45, 0.55, 0.45, 0.02);
    }

    private void showMarker(ServerLevel level, StorybookJourneySpec.Goal goal) {
        BlockPos position = definition.goalPosition(session, goalIndex(goal));
        // A light 2-particle burst. tick calls this every 10 ticks so the current goal stays
        // visible.
        level.m_8767_(ParticleTypes.f_123810_,
                position.m_123341_() + 0.5, position.m_123342_() + 1.1, position.m_123343_() + 0.5,
                2, 0.28, 0.35, 0.28, 0.006);
    }

    /**
     * Repairs the story compound and reports whether anything was written, so callers mark the
     * session changed only when needed.
     */
    private boolean reconcileState() {
        CompoundTag state = storyState();
        boolean changed = false;
        if (!state.m_128425_(SCHEMA, 3)) {
            state.m_128405_(SCHEMA, SCHEMA_VERSION);
            changed = true;
        }
        if (!state.m_128425_(COMPLETED_GOALS, 10)) {
            state.m_128365_(COMPLETED_GOALS, new CompoundTag());
            changed = true;
        }
        if (!state.m_128425_(CUSTODIANS, 10)) {
            state.m_128365_(CUSTODIANS, new CompoundTag());
            changed = true;
        }
        // An absent, blank or unknown id, or one already completed, is replaced by the first
        // incomplete goal. For example, a stored "b" with a and b done becomes "c". When nothing
        // is left, the entry is removed.
        String currentId = state.m_128461_(CURRENT_GOAL);
        StorybookJourneySpec.Goal current = goalById(currentId);
        if (current == null || isGoalComplete(current)) {
            StorybookJourneySpec.Goal next = firstIncompleteGoal();
            if (next == null) {
                if (state.m_128441_(CURRENT_GOAL)) {
                    state.m_128473_(CURRENT_GOAL);
                    changed = true;
                }
            } else if (!next.id().equals(currentId)) {
                state.m_128359_(CURRENT_GOAL, next.id());
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Each goal is checked in a fixed order. Completed goals and goals with a copy in a supply or
     * on the ground lose their custody entry. An online holder is recorded as custodian. A
     * custodian who entered the session but is offline is waited on. Otherwise, any stale custody
     * is dropped and a new offering is inserted.
     */
    private boolean ensureOfferingsAvailable(ServerLevel level) {
        boolean changed = false;
        for (StorybookJourneySpec.Goal goal : spec.goals()) {
            if (isGoalComplete(goal)) {
                if (custodians().m_128441_(goal.id())) {
                    custodians().m_128473_(goal.id());
                    changed = true;
                }
                continue;
            }
            if (offeringExistsOutsidePlayers(level, goal)) {
                if (custodians().m_128441_(goal.id())) {
                    custodians().m_128473_(goal.id());
                    changed = true;
                }
                continue;
            }
            ServerPlayer onlineCustodian = findOnlineCustodian(level, goal);
            if (onlineCustodian != null) {
                if (!custodians().m_128403_(goal.id())
                        || !onlineCustodian.m_20148_().equals(custodians().m_128342_(goal.id()))) {
                    custodians().m_128362_(goal.id(), onlineCustodian.m_20148_());
                    changed = true;
                }
                continue;
            }

            if (custodians().m_128403_(goal.id())) {
                UUID custodian = custodians().m_128342_(goal.id());
                // Both conditions are needed. A UUID that never entered the session, or a player
                // who is online but no longer holds the item, does not block reinsertion.
                boolean heldOffline = session.entered().contains(custodian)
                        && level.m_7654_().m_6846_().m_11259_(custodian) == null;
                if (heldOffline) continue;
                custodians().m_128473_(goal.id());
                changed = true;
            }
            // Insertion does not set changed, because it alters containers or the world rather
            // than the story compound.
            insertOffering(level, goal);
        }
        return changed;
    }

    /**
     * A lighter pass than ensureOfferingsAvailable. It only records or updates online holders and
     * never clears entries or creates items.
     */
    private boolean trackOnlineCustody(ServerLevel level) {
        boolean changed = false;
        for (StorybookJourneySpec.Goal goal : spec.goals()) {
            if (isGoalComplete(goal)) continue;
            ServerPlayer custodian = findOnlineCustodian(level, goal);
            if (custodian != null
                    && (!custodians().m_128403_(goal.id())
                    || !custodian.m_20148_().equals(custodians().m_128342_(goal.id())))) {
                custodians().m_128362_(goal.id(), custodian.m_20148_());
                changed = true;
            }
        }
        return changed;
    }

    private boolean offeringExistsOutsidePlayers(ServerLevel level, StorybookJourneySpec.Goal goal) {
        // Every supply container is searched, not just the goal's own, because insertOffering may
        // place an offering in any of them.
        for (int index = 0; index < spec.goals().size(); index++) {
            BlockEntity blockEntity = level.m_7702_(definition.supplyPosition(session, index));
            if (blockEntity instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    if (isOfferingFor(container.m_8020_(slot), goal)) return true;
                }
            }
        }
        // Dropped offerings count within the scene bounds grown by 32 blocks in each direction.
        AABB bounds = sceneBounds().m_82400_(32.0);
        return !level.m_6443_(ItemEntity.class, bounds,
                entity -> isOfferingFor(entity.m_32055_(), goal)).isEmpty();
    }

    private ServerPlayer findOnlineCustodian(ServerLevel level, StorybookJourneySpec.Goal goal) {
        // Because onlineParticipants sorts by UUID, the holder chosen when several players carry a
        // copy is always the same one.
        for (ServerPlayer player : onlineParticipants(level)) {
            if (playerHasOffering(player, goal)) return player;
        }
        return null;
    }

    private boolean playerHasOffering(ServerPlayer player, StorybookJourneySpec.Goal goal) {
        // Covers the player's three inventory lists, the menu's m_142621_ stack and each slot of
        // the open menu. Offerings inside a menu the player is viewing therefore count as theirs
        // too.
        if (hasOffering(player.m_150109_().f_35974_, goal)
                || hasOffering(player.m_150109_().f_35976_, goal)
                || hasOffering(player.m_150109_().f_35975_, goal)
                || isOfferingFor(player.f_36096_.m_142621_(), goal)
                || player.f_36096_.f_38839_.stream()
                .anyMatch(slot -> isOfferingFor(slot.m_7993_(), goal))) {
            return true;
        }
        // Offerings stored in Mary's bag also count as held
        return player.getCapability(MaryCapabilities.MARY).map(data -> {
            for (int slot = 0; slot < data.bag().getSlots(); slot++) {
                if (isOfferingFor(data.bag().getStackInSlot(slot), goal)) return true;
            }
            return false;
        }).orElse(false);
    }

    private boolean hasOffering(List<ItemStack> stacks, StorybookJourneySpec.Goal goal) {
        return stacks.stream().anyMatch(stack -> isOfferingFor(stack, goal));
    }

    private boolean isOfferingFor(ItemStack stack, StorybookJourneySpec.Goal goal) {
        // All three checks are needed. An item of the same type from another goal or another
        // session is not an offering for this goal.
        return stack.m_150930_(goal.offering())
                && QuestItemUtil.belongsTo(stack, session.id())
                && stack.m_41782_()
                && goal.id().equals(stack.m_41783_().m_128461_(QUEST_GOAL_TAG));
    }

    private void insertOffering(ServerLevel level, StorybookJourneySpec.Goal goal) {
        // Placement starts at the goal's own supply and wraps around. For example, with 3 goals
        // and index 2, it tries supplies 2, 0 and 1, taking the first empty slot.
        int preferred = goalIndex(goal);
        for (int pass = 0; pass < spec.goals().size(); pass++) {
            int index = (preferred + pass) % spec.goals().size();
            BlockEntity blockEntity = level.m_7702_(definition.supplyPosition(session, index));
            if (blockEntity instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    if (container.m_8020_(slot).m_41619_()) {
                        container.m_6836_(slot, createOffering(goal));
                        blockEntity.m_6596_();
                        return;
                    }
                }
            }
        }

        // When no supply has a free slot, the offering is dropped as an item entity one block
        // above the goal's own supply position.
        BlockPos supply = definition.supplyPosition(session, preferred);
        ItemEntity dropped = new ItemEntity(level,
                supply.m_123341_() + 0.5, supply.m_123342_() + 1.0, supply.m_123343_() + 0.5,
                createOffering(goal));
        dropped.m_32010_(20);
        level.m_7967_(dropped);
    }

    private ItemStack createOffering(StorybookJourneySpec.Goal goal) {
        // Both the session tag and the goal id tag are required for isOfferingFor to accept the
        // stack.
        ItemStack stack = QuestItemUtil.tag(new ItemStack(goal.offering()), session.id());
        stack.m_41784_().m_128359_(QUEST_GOAL_TAG, goal.id());
        return stack;
    }

    private void removeQuestItems(ServerLevel level) {
        // Only players who entered the session and are online are stripped here.
        for (UUID id : session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null) QuestItemUtil.removeAll(player, session.id());
        }
        for (int index = 0; index < spec.goals().size(); index++) {
            BlockEntity blockEntity = level.m_7702_(definition.supplyPosition(session, index));
            if (blockEntity instanceof Container container) {
                for (int slot = 0; slot < container.m_6643_(); slot++) {
                    if (QuestItemUtil.belongsTo(container.m_8020_(slot), session.id())) {
                        container.m_6836_(slot, ItemStack.f_41583_);
                    }
                }
                // Each supply container is marked dirty whether or not a slot was cleared.
                blockEntity.m_6596_();
            }
        }
        for (ItemEntity entity : level.m_6443_(ItemEntity.class, sceneBounds().m_82400_(32.0),
                candidate -> QuestItemUtil.belongsTo(candidate.m_32055_(), session.id()))) {
            entity.m_146870_();
        }
    }

    private ServerPlayer participantAt(ServerLevel level, BlockPos marker) {
        // The marker box is within 1.15 blocks of the block centre on x and z, with feet 0.2 to
        // 3.0 above the block's y. For example, for a marker at (4, 70, 9), x spans 3.35–5.65, z
        // spans 7.85–10.15 and y spans 70.2–73.0.
        return onlineParticipants(level).stream()
                .filter(player -> Math.abs(player.m_20185_() - (marker.m_123341_() + 0.5)) <= 1.15)
                .filter(player -> Math.abs(player.m_20189_() - (marker.m_123343_() + 0.5)) <= 1.15)
                .filter(player -> player.m_20186_() >= marker.m_123342_() + 0.2
                        && player.m_20186_() <= marker.m_123342_() + 3.0)
                .findFirst().orElse(null);
    }

    /**
     * Lifts Mary while she uses the Enchanted Umbrella inside the traverse course, until she
     * reaches the current goal's height; at or above it, upward motion is cancelled.
     */
    private void applyTraverseUpdraft(ServerLevel level) {
        BlockPos origin = session.origin();
        StorybookJourneySpec.Goal current = currentGoal();
        if (current == null) return;
        // The target is one block above the current goal's block, which is the height the updraft
        // lifts Mary towards.
        double targetHeight = definition.goalPosition(session, goalIndex(current)).m_123342_() + 1.0;
        for (ServerPlayer player : onlineParticipants(level)) {
            if (!MaryRoleService.isMary(player)
                    || !player.m_6117_()
                    || !player.m_21211_().m_150930_(ModItems.ENCHANTED_UMBRELLA.get())) continue;
            // Positions are taken relative to the centre of the origin block. The course is |x| ≤
            // 17.5, y from −0.25 up to but not including 8.5, and z from 2.5 to 7.5.
            double localX = player.m_20185_() - (origin.m_123341_() + 0.5);
            double localY = player.m_20186_() - origin.m_123342_();
            double localZ = player.m_20189_() - (origin.m_123343_() + 0.5);
            if (Math.abs(localX) > 17.5 || localY < -0.25 || localY >= 8.5
                    || localZ < 2.5 || localZ > 7.5) continue;

            Vec3 movement = player.m_20184_();
            // Below 0.1 under the target, vertical speed is raised to at least 0.20; otherwise it
            // is capped at 0. For example, with a target of 71.0, y 70.5 rises and y 70.95 stops
            // climbing.
            double correctedY = player.m_20186_() < targetHeight - 0.1
                    ? Math.max(0.20, movement.f_82480_)
                    : Math.min(0.0, movement.f_82480_);
            player.m_20334_(movement.f_82479_, correctedY, movement.f_82481_);
            player.f_19789_ = 0.0F;
            player.f_19864_ = true;
            // Puff particles use the player's own tick counter, firing every 8 ticks per player.
            if (player.f_19797_ % 8 == 0) {
                level.m_8767_(ParticleTypes.f_123796_,
                        player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                        3, 0.3, 0.05, 0.3, 0.02);
            }
        }
    }

    /**
     * Participants are UUIDs in session.entered() that resolve to an online, living player in this
     * level. The list is sorted by UUID so that selection and messages follow a stable order.
     */
    private List<ServerPlayer> onlineParticipants(ServerLevel level) {
        List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : session.entered()) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
            if (player != null && player.m_6084_() && player.m_284548_() == level) players.add(player);
        }
        players.sort(Comparator.comparing(Entity::m_20148_));
        return players;
    }

    private void broadcast(ServerLevel level, Component message) {
        for (ServerPlayer player : onlineParticipants(level)) player.m_5661_(message, false);
    }

    private StorybookJourneySpec.Goal currentGoal() {
        return goalById(storyState().m_128461_(CURRENT_GOAL));
    }

    private StorybookJourneySpec.Goal firstIncompleteGoal() {
        return spec.goals().stream().filter(goal -> !isGoalComplete(goal)).findFirst().orElse(null);
    }

    private StorybookJourneySpec.Goal goalById(String id) {
        // A null or blank id yields no goal, which is how an absent CURRENT_GOAL reads as none.
        if (id == null || id.isBlank()) return null;
        return spec.goals().stream().filter(goal -> goal.id().equals(id)).findFirst().orElse(null);
    }

    private int goalIndex(StorybookJourneySpec.Goal goal) {
        for (int index = 0; index < spec.goals().size(); index++) {
            if (spec.goals().get(index).id().equals(goal.id())) return index;
        }
        // All callers pass goals taken from spec, so this only fires if a goal outside the spec is
        // passed.
        throw new IllegalStateException("Unknown Storybook goal " + goal.id() + " for " + spec.path());
    }

    private boolean allGoalsComplete() {
        return spec.goals().stream().allMatch(this::isGoalComplete);
    }

    private boolean isGoalComplete(StorybookJourneySpec.Goal goal) {
        // Reads the entry completeGoal writes as true under the goal id.
        return completedGoals().m_128471_(goal.id());
    }

    private Set<String> completedGoalIds() {
        Set<String> completed = new HashSet<>();
        for (StorybookJourneySpec.Goal goal : spec.goals()) {
            if (isGoalComplete(goal)) completed.add(goal.id());
        }
        return completed;
    }

    private CompoundTag storyState() {
        CompoundTag journeyState = session.journeyState();
        // Created on first access, so every helper can call this without a prior reconcileState.
        if (!journeyState.m_128425_(ROOT, 10)) journeyState.m_128365_(ROOT, new CompoundTag());
        return journeyState.m_128469_(ROOT);
    }

    private CompoundTag completedGoals() {
        CompoundTag state = storyState();
        if (!state.m_128425_(COMPLETED_GOALS, 10)) state.m_128365_(COMPLETED_GOALS, new CompoundTag());
        return state.m_128469_(COMPLETED_GOALS);
    }

    private CompoundTag custodians() {
        CompoundTag state = storyState();
        if (!state.m_128425_(CUSTODIANS, 10)) state.m_128365_(CUSTODIANS, new CompoundTag());
        return state.m_128469_(CUSTODIANS);
    }

    private AABB sceneBounds() {
        // Max is taken one block further on each axis so the box spans the whole block at the max
        // corner.
        return new AABB(definition.sceneBounds().min(session.origin()),
                definition.sceneBounds().max(session.origin()).m_7918_(1, 1, 1));
    }

    private void changed(ServerLevel level) {
        // Marks session data changed server-wide through PaintingSessionService rather than for
        // this session alone.
        PaintingSessionService.markChanged(level.m_7654_());
    }
}
