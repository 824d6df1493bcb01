/*
 * Game tests that check the painting catalogues and how painting sessions clean up the painted
 * world. The first three tests run at once: a catalogue match, disconnect and toolkit reports from
 * players without a session, and carpet-bag recovery. The last two tests open real sessions
 * through PaintingSessionService and seed item entities, armor stands, containers and blocks
 * around the session origin. They then step the service with tick until PaintingSessionSavedData
 * no longer holds the session. Each session-opening test closes its entrance before its final
 * wait, so that wait can only pass after retirement.
 */
package io.github.rennelix.marypoppins.common.testing;

import com.mojang.authlib.GameProfile;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.event.CommonEvents;
import io.github.rennelix.marypoppins.common.item.CarpetBagItem;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.journey.WastelandJourney;
import io.github.rennelix.marypoppins.common.painting.journey.stage.StageJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMastery;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingSecretService;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionSavedData;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.common.world.PaintedWorld;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * The annotation value is the namespace under which these tests are registered; every test uses
 * the "empty" structure and its own tick limit.
 */
@GameTestHolder("marypoppins")
public final class PaintingMasteryGameTests {
    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void everyJourneyHasOneMasteryObservation(GameTestHelper helper) {
        // The registry is bootstrapped first so that its variant list is filled before it is read;
        // running it again in later tests is part of each test's own setup.
        PaintingJourneyRegistry.bootstrap();
        // Only the path of each variant id is kept, so the comparison with the mastery definitions
        // ignores namespaces.
        Set<String> journeys = PaintingJourneyRegistry.registeredPaintingVariants().stream()
                .map(id -> id.m_135815_()).collect(Collectors.toSet());
        Set<String> mastery = PaintingMastery.all().stream()
                .map(PaintingMastery.Definition::path).collect(Collectors.toSet());
        // The journey set must hold exactly 26 paths and match the mastery set exactly; a journey
        // without mastery, or mastery without a journey, fails here.
        if (journeys.size() != 26 || !journeys.equals(mastery)) {
            helper.m_177284_("Painting journey and mastery catalogues do not match");
            return;
        }
        // The secret service must cover the same paths as mastery, so an entry only one of them
        // lists fails with its own message.
        if (!mastery.equals(PaintingSecretService.configuredPaths())) {
            helper.m_177284_("At least one painting is missing its server observation predicate");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void disconnectWithoutActiveSessionIsSafe(GameTestHelper helper) {
        // The probe player is built on the test level but never added to it, so only the service
        // calls are exercised.
        var server = helper.m_177100_().m_7654_();
        var player = new ServerPlayer(
                server, helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "disconnect_probe"));
        // Without the capability the disconnect path would not see real role data, so the test
        // stops with a clear message first.
        if (!player.getCapability(MaryCapabilities.MARY).isPresent()) {
            helper.m_177284_("Disconnect probe is missing the Mary capability");
            return;
        }
        // The player has no session, so this passes only if the disconnect hook tolerates a
        // missing session.
        PaintingSessionService.notifyPlayerDisconnected(player);

        // A player placed directly in the painted world, with no session,
        // must be able to report a toolkit use without failing.
        var paintedPlayer = new ServerPlayer(
                server, server.m_129880_(PaintedWorld.LEVEL_KEY),
                new GameProfile(UUID.randomUUID(), "toolkit_probe"));
        // Reporting a toolkit use from the painted world with no session must not throw; reaching
        // the success call is the whole assertion.
        PaintingSessionService.notifyToolkitUsed(paintedPlayer,
                ResourceLocation.fromNamespaceAndPath(
                        "marypoppins", "measuring_tape"));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void unboundRecoveredBagPreventsReplacementBag(GameTestHelper helper) {
        UUID playerId = UUID.randomUUID();
        var player = new ServerPlayer(helper.m_177100_().m_7654_(), helper.m_177100_(),
                new GameProfile(playerId, "unbound_bag_probe"));
        // The capability is switched to Mary so the equipment grant below treats the player as
        // entitled to the toolkit; orElse(false) records a missing capability.
        var present = player.getCapability(MaryCapabilities.MARY).map(data -> {
            data.setMary(true);
            return true;
        }).orElse(false);
        if (!present) {
            helper.m_177284_("Unbound-bag probe is missing the Mary capability");
            return;
        }
        // The inventory is cleared so the recovered bag in slot 0 is the only toolkit item
        // present.
        player.m_150109_().m_6211_();
        ItemStack recovered = new ItemStack(ModItems.CARPET_BAG.get());
        // The integer sentinel 13 marks this exact stack, so later checks can tell the original
        // bag from a replacement or a rewritten tag.
        recovered.m_41784_().m_128405_("RecoverySentinel", 13);
        player.m_150109_().m_6836_(0, recovered);

        // With the bag present, the grant must add only the other four toolkit items and must not
        // add a second bag.
        int firstGrant = MaryRoleService.giveMissingEquipment(player);
        if (firstGrant != 4) {
            helper.m_177284_("Recovery should grant only the four missing non-bag toolkit items, got "
                    + firstGrant);
            return;
        }
        // One bag in total and no "Owner" UUID means the grant neither duplicated the bag nor
        // bound it.
        if (countBags(player) != 1 || recovered.m_41783_().m_128403_("Owner")) {
            helper.m_177284_("Recovery duplicated or prematurely bound the unbound carpet bag");
            return;
        }
        // A second call must grant nothing and still leave one bag, which shows the grant only
        // fills gaps.
        if (MaryRoleService.giveMissingEquipment(player) != 0 || countBags(player) != 1) {
            helper.m_177284_("Repeated recovery was not idempotent");
            return;
        }
        // Binding must return true, write the player's UUID under "Owner" and leave the sentinel
        // at 13.
        if (!CarpetBagItem.bindToOwner(recovered, playerId)
                || !playerId.equals(recovered.m_41783_().m_128342_("Owner"))
                || recovered.m_41783_().m_128451_("RecoverySentinel") != 13) {
            helper.m_177284_("First valid use did not bind the original recovered bag without changing its metadata");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void lateLoadedStageDebrisIsRejectedAtEntityLoadBoundary(GameTestHelper helper) {
        // Checks run at the entity-load boundary and during reconciliation: current-session and
        // ordinary items stay, and wrong-session quest items and Stage actors go.
        PaintingJourneyRegistry.bootstrap();
        var server = helper.m_177100_().m_7654_();
        var painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        // A missing painted level or Stage definition ends the test early rather than throwing
        // later inside the session code.
        var journey = PaintingJourneyRegistry.findDefinition(StageJourneyDefinition.VARIANT).orElse(null);
        if (painted == null || journey == null) {
            helper.m_177284_("Painted world or Stage journey is unavailable");
            return;
        }
        var leader = new ServerPlayer(server, helper.m_177100_(), new GameProfile(UUID.randomUUID(), "late_debris_probe"));
        // The session is created with an empty member list; its origin anchors every fixture below
        // at x offsets from 1.5 to 8.5.
        PaintingSession session = PaintingSessionService.create(server, journey, leader, List.of(), null, null);
        BlockPos origin = session.origin();
        // A current-session quest stack and an ordinary stack must both
        // survive reconciliation.
        var currentQuest = spawnItem(painted, origin.m_123341_() + 1.5D,
                origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D,
                QuestItemUtil.tag(new ItemStack(Items.f_42398_), session.id()));
        var playerToss = spawnItem(painted, origin.m_123341_() + 2.5D,
                origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D,
                new ItemStack(Items.f_42415_));
        // A direct wrong-session quest stack is removed; the crossbow holding
        // one is kept but must lose its wrong-session projectile.
        UUID retiredSession = UUID.randomUUID();
        var wrongQuest = spawnItem(painted, origin.m_123341_() + 3.5D,
                origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D,
                QuestItemUtil.tag(new ItemStack(Items.f_42516_), retiredSession));
        var nestedWrongQuest = spawnItem(painted, origin.m_123341_() + 4.5D,
                origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D,
                chargedCrossbow(retiredSession));
        // A Stage actor tagged with another session is removed; of the two
        // carriers, only the foreign-session quest stack is stripped.
        var foreignActor = new ArmorStand(
                painted, origin.m_123341_() + 6.5D, origin.m_123342_() + 1.0D,
                origin.m_123343_() + 0.5D);
        // This persistent-data UUID marks the armor stand as a Stage actor of the retired session.
        foreignActor.getPersistentData().m_128362_(
                "MaryPoppinsStageSession", retiredSession);
        painted.m_7967_(foreignActor);
        var currentCarrier = new ArmorStand(
                painted, origin.m_123341_() + 7.5D, origin.m_123342_() + 1.0D,
                origin.m_123343_() + 0.5D);
        // The current carrier holds a quest stack tagged with the live session, so stripping it
        // would show that reconciliation hit the wrong session.
        currentCarrier.m_8061_(EquipmentSlot.MAINHAND,
                QuestItemUtil.tag(new ItemStack(Items.f_42402_), session.id()));
        painted.m_7967_(currentCarrier);
        var foreignCarrier = new ArmorStand(
                painted, origin.m_123341_() + 8.5D, origin.m_123342_() + 1.0D,
                origin.m_123343_() + 0.5D);
        // The foreign carrier is an untagged armor stand holding a retired-session quest stack, so
        // only its main hand should be cleared.
        foreignCarrier.m_8061_(EquipmentSlot.MAINHAND,
                QuestItemUtil.tag(new ItemStack(Items.f_42402_), retiredSession));
        painted.m_7967_(foreignCarrier);
        // An item loaded from disk into the live region must be rejected by
        // the entity-load event.
        var diskDebris = new ItemEntity(painted, origin.m_123341_() + 5.5D,
                origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D,
                new ItemStack(Items.f_42141_));
        // The true flag marks the entity as loaded from disk; it is built but not added, so only
        // the event handler sees it.
        var lateLoad = new EntityJoinLevelEvent(diskDebris, painted, true);
        // The handler must cancel this event straight away, while the region is still loading; on
        // failure the session is closed before returning, so it does not linger.
        CommonEvents.rejectLatePaintedEntity(lateLoad);
        if (!lateLoad.isCanceled()) {
            PaintingSessionService.closeEntrance(server, session.id());
            helper.m_177284_("Late disk debris was not rejected while the region loaded");
            return;
        }

        // Each tick steps the session service and probes the same disk entity again; the step
        // waits on that probe's cancel state, which the message ties to every entity chunk in the
        // cleanup envelope having loaded.
        helper.m_177425_().m_177552_(() -> {
            PaintingSessionService.tick(server);
            var probe = new EntityJoinLevelEvent(diskDebris, painted, true);
            CommonEvents.rejectLatePaintedEntity(probe);
            helper.m_277053_(probe.isCanceled(),
                    "Waiting for every cleanup-envelope entity chunk to load");
        }).m_177562_(() -> {
            // Every check reports its own failure and does not return, so several faults can show
            // up in one run.
            try {
                if (currentQuest.m_213877_()) {
                    helper.m_177284_("Entity-load reconciliation removed a current-session quest drop");
                }
                if (playerToss.m_213877_()) {
                    helper.m_177284_("Entity-load reconciliation removed a fresh ordinary item");
                }
                if (!wrongQuest.m_213877_()) {
                    helper.m_177284_("A wrong-session direct quest item survived reconciliation");
                }
                if (nestedWrongQuest.m_213877_()) {
                    helper.m_177284_("Reconciliation removed the outer crossbow");
                }
                // The crossbow entity itself must remain, but no stack nested inside it may still
                // belong to the retired session.
                if (QuestItemUtil.containsNested(nestedWrongQuest.m_32055_(),
                        stack -> QuestItemUtil.belongsTo(stack, retiredSession))) {
                    helper.m_177284_("A wrong-session nested quest item survived reconciliation");
                }
                if (!foreignActor.m_213877_()) {
                    helper.m_177284_("A foreign-session Stage actor survived reconciliation");
                }
                if (currentCarrier.m_213877_()
                        || !QuestItemUtil.belongsTo(currentCarrier.m_21205_(), session.id())) {
                    helper.m_177284_("A current-session quest carrier was damaged during reconciliation");
                }
                // The foreign carrier passes only if it is still alive and its main hand is empty.
                if (foreignCarrier.m_213877_() || !foreignCarrier.m_21205_().m_41619_()) {
                    helper.m_177284_("A foreign-session quest stack survived in living-entity equipment");
                }
                if (!painted.m_8055_(origin.m_7918_(0, 0, 1)).m_60713_(net.minecraft.world.level.block.Blocks.f_50347_)) {
                    helper.m_177284_("Stage blue floor mark was not intact after the debris scrub");
                }
            } finally {
                // Closing here, even when a check above fails, starts retirement, and the next
                // step waits until the saved data no longer holds this session id.
                PaintingSessionService.closeEntrance(server, session.id());
            }
        }).m_177552_(() -> {
            // Retirement is asynchronous: each tick steps the service until the saved data drops
            // the session id.
            PaintingSessionService.tick(server);
            helper.m_246336_(PaintingSessionSavedData.get(server).get(session.id()).isEmpty(),
                    "Waiting for the Stage test region to retire");
        }).m_177543_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 400)
    public static void paintedRegionRetirementAndReuseLeaveNoItemDebris(GameTestHelper helper) {
        // Covers a full cycle: build, retire, rebuild at the same origin, retire again. Each phase
        // checks that no item entities remain inside the cleanup bounds and that fixtures just
        // outside are unchanged.
        PaintingJourneyRegistry.bootstrap();
        MinecraftServer server = helper.m_177100_().m_7654_();
        ServerLevel painted = server.m_129880_(PaintedWorld.LEVEL_KEY);
        PaintingJourneyDefinition journey = PaintingJourneyRegistry
                .findDefinition(WastelandJourney.VARIANT).orElse(null);
        if (painted == null || journey == null) {
            helper.m_177284_("Painted world or Wasteland journey is unavailable");
            return;
        }

        ServerPlayer leader = new ServerPlayer(
                server, helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "cleanup_probe"));
        PaintingSession first = PaintingSessionService.create(
                server, journey, leader, List.of(), null, null);
        BlockPos origin = first.origin();
        // The bounds are computed once from the first origin and reused for both retirements,
        // which holds only while the reused session keeps that origin.
        AABB cleanup = cleanupBounds(journey, origin);

        // Seed decorations, a campfire holding an item, and a barrel inside
        // the cleanup margin whose contents must be wiped.
        seedSupported(painted, origin.m_7918_(7, -1, 7), Blocks.f_50350_);
        // Each seeded decoration sits one block above its support, so a support at (7,-1,7) puts
        // the decoration at (7,0,7) relative to the origin.
        seedSupported(painted, origin.m_7918_(8, -1, 7), Blocks.f_50681_);
        BlockPos camp = origin.m_7918_(9, 0, 8);
        painted.m_7731_(camp, Blocks.f_50683_.m_49966_(), 3);
        if (!(painted.m_7702_(camp) instanceof CampfireBlockEntity campfire)) {
            helper.m_177284_("Cleanup fixture campfire has no block entity");
            return;
        }
        // Slot 0 gets an item and the block entity is marked changed, giving cleanup a block whose
        // removal could produce an item.
        campfire.m_59065_().set(0, new ItemStack(Items.f_42620_));
        campfire.m_6596_();
        // The barrel 40 blocks along x from the origin is the fixture for the envelope margin;
        // after cleanup its slot 0 must match the expected item passed to assertContainerContents.
        BlockPos marginBarrel = origin.m_7918_(40, 0, 0);
        painted.m_7731_(marginBarrel, Blocks.f_50618_.m_49966_(), 3);
        if (!(painted.m_7702_(marginBarrel) instanceof Container marginContainer)) {
            helper.m_177284_("Cleanup-margin fixture barrel has no container");
            return;
        }
        marginContainer.m_6836_(0, new ItemStack(Items.f_42778_));
        // Control barrel just outside the cleanup bounds must stay untouched.
        BlockPos outsideBarrel = BlockPos.m_274561_(
                cleanup.f_82291_ + 1.0D, origin.m_123342_(), origin.m_123343_());
        painted.m_7731_(outsideBarrel, Blocks.f_50618_.m_49966_(), 3);
        if (!(painted.m_7702_(outsideBarrel) instanceof Container outsideContainer)) {
            helper.m_177284_("Outside-control fixture barrel has no container");
            return;
        }
        outsideContainer.m_6836_(0, new ItemStack(Items.f_42415_));
        // This item at the origin has no handle because assertNoItems finds it by bounds alone.
        spawnItem(painted, origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D,
                origin.m_123343_() + 0.5D, Items.f_42415_);
        // Control item just outside the cleanup bounds; gravity is off so it
        // stays in place.
        ItemEntity outside = spawnItem(
                painted, cleanup.f_82291_ + 1.0D, origin.m_123342_() + 1.0D,
                origin.m_123343_() + 0.5D, Items.f_42616_);
        // With gravity off and no velocity, the control item cannot drift across the box edge and
        // skew the result.
        outside.m_20242_(true);

        // A one-slot array lets the later lambdas share the second session, because a local
        // variable captured by a lambda cannot be reassigned.
        PaintingSession[] reused = new PaintingSession[] { null };
        // Closing the entrance starts retirement; the wait below passes only once the saved data
        // no longer lists the first session.
        PaintingSessionService.closeEntrance(server, first.id());
        helper.m_177425_().m_177552_(() -> {
            PaintingSessionService.tick(server);
            helper.m_246336_(PaintingSessionSavedData.get(server).get(first.id()).isEmpty(),
                    "Waiting for the first Wasteland region to retire");
        }).m_177562_(() -> {
            // Item entities are checked inside the bounds, while the outside item and barrels
            // confirm that cleanup stopped at the edge.
            assertNoItems(helper, painted, cleanup, "retirement");
            if (outside.m_213877_()) {
                helper.m_177284_("Bounded cleanup removed the outside control item");
            }
            assertContainerContents(helper, painted, marginBarrel, Items.f_41852_,
                    "Cleanup left contents in a container inside the envelope margin");
            assertContainerContents(helper, painted, outsideBarrel, Items.f_42415_,
                    "Cleanup changed the outside control container");

            // Debris seeded after retirement must be scrubbed when the region
            // is rebuilt for a new session.
            ItemEntity stale = spawnItem(painted, origin.m_123341_() + 0.5D,
                    origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D, Items.f_42398_);
            // The support and decoration go back at the earlier spot, and a new barrel at (9,0,7)
            // is filled, so the next build has stale blocks and items to scrub.
            seedSupported(painted, origin.m_7918_(7, -1, 7), Blocks.f_50350_);
            BlockPos reuseBarrel = origin.m_7918_(9, 0, 7);
            painted.m_7731_(reuseBarrel, Blocks.f_50618_.m_49966_(), 3);
            if (painted.m_7702_(reuseBarrel) instanceof Container reuseContainer) {
                reuseContainer.m_6836_(0, new ItemStack(Items.f_42778_));
            } else {
                helper.m_177284_("Cleanup fixture barrel has no container");
            }

            // The new session uses the same journey and leader; reusing the released region should
            // give it the first origin again.
            reused[0] = PaintingSessionService.create(
                    server, journey, leader, List.of(), null, null);
            if (!origin.equals(reused[0].origin())) {
                helper.m_177284_("Released painting region was not reused");
            }
            if (!stale.m_213877_()) {
                helper.m_177284_("Pre-build scrub left stale item debris");
            }
            // The barrel at (9,0,7) and the decoration at (7,0,7) must both be gone after the
            // pre-build scrub.
            if (painted.m_8055_(reuseBarrel).m_60713_(Blocks.f_50618_)
                    || painted.m_8055_(origin.m_7918_(7, 0, 7)).m_60713_(Blocks.f_50350_)) {
                helper.m_177284_("Pre-build scrub left the stale decoration or barrel in place");
            }
            // Here the bounds come from the new origin, so this check still covers the rebuilt
            // region even if the origin moved.
            assertNoItems(helper, painted,
                    cleanupBounds(journey, reused[0].origin()), "rebuild");
            assertContainerContents(helper, painted, marginBarrel, Items.f_41852_,
                    "Region reuse restored stale cleanup-margin container contents");
            assertContainerContents(helper, painted, outsideBarrel, Items.f_42415_,
                    "Region reuse changed the outside control container");
            // Closing the reused session starts the second retirement.
            PaintingSessionService.closeEntrance(server, reused[0].id());
        }).m_177552_(() -> {
            PaintingSessionService.tick(server);
            // The null guard keeps the wait failing, and so retrying, if the step before stopped
            // before setting the reused session.
            helper.m_246336_(reused[0] != null
                            && PaintingSessionSavedData.get(server).get(reused[0].id()).isEmpty(),
                    "Waiting for the reused Wasteland region to retire");
        }).m_177562_(() -> {
            assertNoItems(helper, painted, cleanup, "reused retirement");
            if (outside.m_213877_()) {
                helper.m_177284_("Reused cleanup removed the outside control item");
            }
            // Remove the control fixtures so they do not outlive the test.
            outside.m_146870_();
            clearFixtureContainer(painted, marginBarrel);
            clearFixtureContainer(painted, outsideBarrel);
        }).m_177543_();
    }

    /**
     * Pads the journey's scene bounds by 32 blocks on each side. Max gets 33 because AABB takes
     * block positions as corner coordinates, so a scene max x of 120 gives maxX 153 and covers all
     * of block 152.
     */
    private static AABB cleanupBounds(PaintingJourneyDefinition journey, BlockPos origin) {
        BlockPos min = journey.sceneBounds().min(origin).m_7918_(-32, -32, -32);
        BlockPos max = journey.sceneBounds().max(origin).m_7918_(33, 33, 33);
        return new AABB(min, max);
    }

    private static void seedSupported(ServerLevel level, BlockPos support, Block decoration) {
        // The support block goes in first with flag 3, which updates neighbours and clients, so
        // the decoration placed above it has something to stand on.
        level.m_7731_(support, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(support.m_7494_(), decoration.m_49966_(), 3);
    }

    private static void assertContainerContents(GameTestHelper helper, ServerLevel level,
                                                BlockPos position, Item expected,
                                                String failure) {
        // A missing block entity or container counts as a failure, as does slot 0 not matching the
        // expected item; only slot 0 is checked.
        if (!(level.m_7702_(position) instanceof Container container)
                || !container.m_8020_(0).m_150930_(expected)) {
            helper.m_177284_(failure);
        }
    }

    private static void clearFixtureContainer(ServerLevel level, BlockPos position) {
        if (level.m_7702_(position) instanceof Container container) {
            // The container is emptied before the block is replaced so its contents cannot spill;
            // flag 50 is 2 + 16 + 32 (client update, known shape, suppress drops).
            container.m_6211_();
        }
        level.m_7731_(position, Blocks.f_50016_.m_49966_(), 50);
    }

    private static ItemEntity spawnItem(ServerLevel level, double x, double y,
                                        double z, Item item) {
        return spawnItem(level, x, y, z, new ItemStack(item));
    }

    private static ItemEntity spawnItem(
            ServerLevel level, double x, double y, double z, ItemStack stack) {
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        // Zero velocity keeps the item where it was spawned, so bounds checks see it where the
        // test placed it.
        entity.m_20334_(0.0D, 0.0D, 0.0D);
        // A refused spawn throws rather than returning an item that is not in the world, since
        // later checks of its removal would then mean nothing.
        if (!level.m_7967_(entity)) {
            throw new IllegalStateException("Could not spawn cleanup probe item");
        }
        return entity;
    }

    private static ItemStack chargedCrossbow(UUID sessionId) {
        // The projectile is tagged with the given session and saved into the crossbow's
        // "ChargedProjectiles" list with "Charged" set, so the quest item exists only as NBT
        // nested in the crossbow.
        ItemStack projectile = QuestItemUtil.tag(
                new ItemStack(Items.f_42412_), sessionId);
        net.minecraft.nbt.ListTag projectiles = new net.minecraft.nbt.ListTag();
        projectiles.add(projectile.m_41739_(new CompoundTag()));
        ItemStack crossbow = new ItemStack(Items.f_42717_);
        crossbow.m_41784_().m_128365_("ChargedProjectiles", projectiles);
        crossbow.m_41784_().m_128379_("Charged", true);
        return crossbow;
    }

    /**
     * Counts stacks, not item totals, across the main inventory and offhand lists; armor slots are
     * not scanned.
     */
    private static int countBags(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.CARPET_BAG.get())) {
                count++;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(ModItems.CARPET_BAG.get())) {
                count++;
            }
        }
        return count;
    }

    private static void assertNoItems(GameTestHelper helper, ServerLevel level, AABB bounds, String phase) {
        // Entities already marked removed are filtered out, so items discarded in the same tick do
        // not count as debris.
        List<? extends ItemEntity> remaining = level.m_6443_(ItemEntity.class, bounds,
                entity -> !entity.m_213877_());
        if (!remaining.isEmpty()) {
            // Only the first leftover stack is named in the failure, with the phase label showing
            // which cleanup left it.
            helper.m_177284_(phase + " left item debris: " + remaining.get(0).m_32055_());
        }
    }

    private PaintingMasteryGameTests() {
    }
}
