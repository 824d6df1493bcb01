/*
 * Connects the mod's services to Forge game events: player lifecycle handlers keep the MARY
 * capability and any painting session consistent, tick handlers drive umbrella gliding and "firm
 * word" mob suppression, and interaction handlers guard painted-world regions. Region checks all
 * go through sessionAt, which finds the non-cleanup session whose journey scene bounds contain a
 * position. Arrows and block placements use a two-step handshake: one event authorizes a single
 * action on the ObjectiveProjectileAuthorizer or ObjectivePlacementAuthorizer, and a later event
 * consumes it. Session-dependent handlers first resolve the player's session through activeSession
 * and interactiveSession, and the server tick advances portals and sessions.
 */
package io.github.rennelix.marypoppins.common.event;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.OnboardingState;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.painting.PaintingPortalManager;
import io.github.rennelix.marypoppins.common.painting.journey.ObjectivePlacementAuthorizer;
import io.github.rennelix.marypoppins.common.painting.journey.ObjectiveProjectileAuthorizer;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMasteryService;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingSecretService;
import io.github.rennelix.marypoppins.common.painting.reframe.PaintingReframeService;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionSavedData;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.party.OutingPartySavedData;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.common.world.PaintedWorld;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marypoppins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents {
    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        // The original player's capabilities must be revived before they can be read, and are
        // invalidated again once the data has been copied into the new entity's capability.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(MaryCapabilities.MARY).ifPresent(old ->
            event.getEntity().getCapability(MaryCapabilities.MARY).ifPresent(fresh -> fresh.copyFrom(old)));
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Role reconciliation runs before session recovery and mastery reconciliation, and
        // equipment is migrated only when the returned repair reports the mary flag.
        var repair = MaryRoleService.reconcile(player);
        if (repair.mary()) MaryRoleService.migrateEquipment(player);
        PaintingSessionService.recoverOnLogin(player);
        PaintingMasteryService.reconcile(player);
        player.getCapability(MaryCapabilities.MARY).ifPresent(data -> {
            // Onboarding runs only for players still in UNSEEN. The LETTER branch moves them to
            // LETTER_RECEIVED so later logins skip it. The AUTOMATIC branch changes no state here,
            // so a player refused because the role is at its limit is tried again on the next
            // login.
            if (data.onboardingState() != OnboardingState.UNSEEN) return;
            var mode = MaryPoppinsConfig.ACQUISITION_MODE.get();
            if (mode == MaryPoppinsConfig.AcquisitionMode.LETTER) {
                var letter = new ItemStack(ModItems.APPOINTMENT_LETTER.get());
                // If the first inventory call returns false, the letter is handed to the second
                // call instead.
                if (!player.m_150109_().m_36054_(letter)) player.m_36176_(letter, false);
                data.setOnboardingState(OnboardingState.LETTER_RECEIVED);
                player.m_5661_(Component.m_237115_("message.marypoppins.letter_received"), false);
            } else if (mode == MaryPoppinsConfig.AcquisitionMode.AUTOMATIC && !MaryRoleService.isAtLimit(player)) {
                MaryRoleService.grant(player, false);
                player.m_5661_(Component.m_237115_("message.marypoppins.position_accepted"), false);
            }
        });
        // Sync runs last so the client receives the state after every repair, recovery and
        // onboarding step above.
        MaryRoleService.sync(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) PaintingSessionService.notifyPlayerDisconnected(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // A missing capability counts as not owning a session.
        boolean owned = player.getCapability(MaryCapabilities.MARY).map(data -> data.activeSession().isPresent()).orElse(false);
        // A player who still owns a session is returned out of it on respawn; otherwise the login
        // recovery path runs.
        if (owned) PaintingSessionService.returnPlayer(player, false);
        else PaintingSessionService.recoverOnLogin(player);
        MaryRoleService.sync(player);
    }

    @SubscribeEvent
    public static void dimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The runnable acts only on a mismatch. An owner who is now outside the painted world is
        // returned, and a non-owner who is inside it is recovered. An owner still inside, or a
        // non-owner outside, only gets the sync.
        player.f_8924_.execute(() -> {
            boolean owned = player.getCapability(MaryCapabilities.MARY).map(data -> data.activeSession().isPresent()).orElse(false);
            if (owned && !player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
                PaintingSessionService.returnPlayer(player, false);
            } else if (!owned && player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) {
                PaintingSessionService.recoverOnLogin(player);
            }
            MaryRoleService.sync(player);
        });
    }

    @SubscribeEvent
    public static void umbrellaTick(LivingEvent.LivingTickEvent event) {
        // Gliding needs a server player for whom neither of the two state checks holds, the
        // umbrella as the stack from the use check, and the Mary role. Anything else returns
        // before motion is touched.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20096_() || player.m_20072_()) return;
        if (!player.m_6117_() || !player.m_21211_().m_150930_(ModItems.ENCHANTED_UMBRELLA.get())) return;
        if (!MaryRoleService.isMary(player)) return;
        Vec3 motion = player.m_20184_();
        Vec3 look = player.m_20154_();
        // The look vector with its middle component zeroed gives the push direction. The magnitude
        // check skips the push when looking nearly straight up or down, because normalizing an
        // almost-zero vector is unstable.
        Vec3 horizontal = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (horizontal.m_82556_() > 0.001) motion = motion.m_82549_(horizontal.m_82541_().m_82490_(0.035));
        double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Horizontal speed is capped at 0.55 while keeping direction. For example, motion (0.6, y,
        // 0.8) has speed 1.0 and is scaled to (0.33, y, 0.44); the middle component is left alone.
        if (horizontalSpeed > 0.55) motion = new Vec3(motion.f_82479_ * 0.55 / horizontalSpeed, motion.f_82480_, motion.f_82481_ * 0.55 / horizontalSpeed);
        // The middle component is clamped from below at -0.22. A value of -0.5 becomes -0.22,
        // while rising motion passes unchanged.
        player.m_20334_(motion.f_82479_, Math.max(-0.22, motion.f_82480_), motion.f_82481_);
        // protectOutingCompanions applies the same two field writes to each companion it guides.
        player.f_19789_ = 0;
        player.f_19864_ = true;
        protectOutingCompanions(player, horizontal);
        // Particles spawn only every 12th tick, two at a time, to keep the effect light.
        if (player.f_19797_ % 12 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.2,
                player.m_20189_(), 2, 0.25, 0.05, 0.25, 0.01);
        }
    }

    @SubscribeEvent
    public static void firmWordTick(LivingEvent.LivingTickEvent event) {
        // Mobs are affected only while their persistent data holds
        // "MaryPoppinsFirmWordHostileUntil", a game-time deadline written elsewhere.
        if (!(event.getEntity() instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        if (!mob.getPersistentData().m_128441_("MaryPoppinsFirmWordHostileUntil")) return;
        long until = mob.getPersistentData().m_128454_("MaryPoppinsFirmWordHostileUntil");
        // The comparison is strict, so a deadline equal to the current game time still suppresses.
        // This matches the >= tests in preventFirmWordRetargeting and interruptCreeperExplosion.
        // Once the deadline has passed, both firm-word keys are removed, so the creeper check
        // stops applying too.
        if (until < level.m_46467_()) {
            mob.getPersistentData().m_128473_("MaryPoppinsFirmWordHostileUntil");
            mob.getPersistentData().m_128473_("MaryPoppinsFirmWordUntil");
            return;
        }
        // Targets and navigation are cleared again on every tick rather than once, because the
        // mob's own AI would otherwise pick them back up. Creepers additionally get -1 passed to
        // them.
        mob.m_21573_().m_26573_();
        mob.m_6710_(null);
        mob.m_6703_(null);
        mob.m_21561_(false);
        if (mob instanceof Creeper creeper) creeper.m_32283_(-1);
    }

    @SubscribeEvent
    public static void preventFirmWordRetargeting(LivingChangeTargetEvent event) {
        // Only non-null new targets are vetoed, so clearing a target is never blocked. The veto
        // uses the same hostile deadline as firmWordTick.
        if (event.getNewTarget() == null || !(event.getEntity() instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)) return;
        if (mob.getPersistentData().m_128441_("MaryPoppinsFirmWordHostileUntil")
            && mob.getPersistentData().m_128454_("MaryPoppinsFirmWordHostileUntil") >= level.m_46467_())
            event.setNewTarget(null);
    }

    @SubscribeEvent
    public static void umbrellaFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The condition matches the umbrella checks in umbrellaTick, minus the ground and water
        // checks, so a landing while gliding takes no fall.
        if (player.m_6117_() && player.m_21211_().m_150930_(ModItems.ENCHANTED_UMBRELLA.get()) && MaryRoleService.isMary(player)) {
            event.setCanceled(true);
            player.f_19789_ = 0;
        }
    }

    @SubscribeEvent
    public static void interactPainting(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Painting painting)) return;
        // Paintings beyond the squared-distance threshold of 36 are refused before any portal,
        // tool or umbrella handling.
        if (player.m_20280_(painting) > 36) {
            player.m_5661_(Component.m_237115_("message.marypoppins.painting.too_far"), true);
            return;
        }
        // A return painting always sends the player home, and this is checked before the
        // open-portal branch.
        if (painting.getPersistentData().m_128403_("MaryPoppinsReturnSession")) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            PaintingSessionService.returnPlayer(player, false);
            return;
        }
        // Branch order decides priority: an already open portal wins over any held tool. The
        // measuring tape and the umbrella act only while the m_6047_ check holds. Interactions
        // that match no branch are not cancelled.
        if (PaintingPortalManager.hasOpenPortal(player.f_8924_, painting.m_20148_())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            PaintingPortalManager.enter(player, painting);
        } else if (player.m_6047_() && event.getItemStack().m_150930_(ModItems.MEASURING_TAPE.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            PaintingReframeService.open(player, painting);
        } else if (player.m_6047_() && event.getItemStack().m_150930_(ModItems.ENCHANTED_UMBRELLA.get()) && MaryRoleService.isMary(player)) {
            // A painting whose variant has no registry key is left to normal handling without
            // being cancelled.
            var variant = painting.m_28554_().m_203543_().map(ResourceKey::m_135782_).orElse(null);
            if (variant == null) return;
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // Discovery is recorded before the journey lookup, so a painting without a journey is
            // still marked as discovered.
            player.getCapability(MaryCapabilities.MARY).ifPresent(data -> data.markPaintingDiscovered(variant));
            var journey = PaintingJourneyRegistry.find(variant);
            if (journey.isEmpty()) {
                player.m_5661_(Component.m_237115_("message.marypoppins.painting.unsupported"), true);
                return;
            }
            PaintingPortalManager.open(player, painting, journey.get());
        }
    }

    @SubscribeEvent
    public static void interactWithToolkitTarget(PlayerInteractEvent.EntityInteract event) {
        // Both entity-interact event types go to the same helper, so the toolkit takes over
        // whichever one fires.
        handleToolkitTargetInteraction(event, event.getTarget(), event.getHand());
    }

    @SubscribeEvent
    public static void interactSpecificallyWithToolkitTarget(PlayerInteractEvent.EntityInteractSpecific event) {
        handleToolkitTargetInteraction(event, event.getTarget(), event.getHand());
    }

    @SubscribeEvent
    public static void protectReturnPainting(AttackEntityEvent event) {
        // Return paintings cannot be attacked at all, whoever the attacker is.
        if (event.getTarget() instanceof Painting painting && painting.getPersistentData().m_128403_("MaryPoppinsReturnSession")) {
            event.setCanceled(true);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget().m_9236_() instanceof ServerLevel world)) return;
        // Any attack on a target inside a region whose session is not ready for controller
        // interactions is cancelled, even when the attacker has no session.
        var regionSession = sessionAt(world, event.getTarget().m_20183_()).orElse(null);
        if (regionSession != null && !PaintingSessionService.controllerInteractionsReady(regionSession)) {
            event.setCanceled(true);
            return;
        }
        // The controller only sees attacks where the attacker has an active, interactive session
        // they have entered and the target lies in that same session's region. Any result other
        // than PASS cancels the normal attack.
        var session = interactiveSession(player).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
            || !session.entered().contains(player.m_20148_()) || regionSession == null
            || !regionSession.id().equals(session.id())) return;
        var definition = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId()).orElse(null);
        if (definition == null) return;
        var result = definition.createController(session).onEntityAttacked(world, player, session, event.getTarget(), player.m_21205_());
        if (result != InteractionResult.PASS) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rejectLatePaintedEntity(EntityJoinLevelEvent event) {
        // Only entities loaded from disk are checked. Highest priority cancels them before
        // normal-priority handlers see them join.
        if (!event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel world)) return;
        if (PaintingSessionService.shouldRejectLoadedEntity(world, event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void journeyProjectileLaunched(EntityJoinLevelEvent event) {
        // Only projectiles whose owner is a server player can reach a journey controller.
        if (!(event.getEntity() instanceof Projectile projectile)
            || !(event.getLevel() instanceof ServerLevel world)
            || !(projectile.m_19749_() instanceof ServerPlayer player)) return;
        var rawSession = activeSession(player).orElse(null);
        // Unlike journeyBowReleased, a not-ready session simply ignores the projectile here
        // instead of cancelling anything.
        if (rawSession != null && !PaintingSessionService.controllerInteractionsReady(rawSession)) return;
        var session = interactiveSession(player).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
            || !session.entered().contains(player.m_20148_()) || !world.m_46472_().equals(PaintedWorld.LEVEL_KEY)) return;
        var definition = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId()).orElse(null);
        if (definition == null) return;
        // Of the AbstractArrow family, only plain Arrow instances count, and each one must consume
        // an authorization granted by journeyBowReleased. A single bow release therefore reports
        // at most one arrow. Other projectiles count only when they spawn inside the scene bounds.
        if (projectile instanceof AbstractArrow) {
            if (!(projectile instanceof Arrow)
                || !ObjectiveProjectileAuthorizer.consume(player.f_8924_, player.m_20148_(), session.id())) return;
        } else if (!definition.sceneBounds().contains(session.origin(), projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_())) return;
        definition.createController(session).onProjectileLaunched(world, player, session, projectile);
    }

    @SubscribeEvent
    public static void journeyItemTossed(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)
            || !player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) return;
        // Tosses are marked for any non-cleanup session the player has entered, not only ACTIVE
        // ones.
        var session = activeSession(player).orElse(null);
        if (session == null || session.state() == PaintingSession.State.CLEANUP
            || !session.entered().contains(player.m_20148_())) return;
        PaintingSessionService.markActiveSessionToss(event.getEntity(), session.id());
    }

    /**
     * Lowest priority lets every other handler run first; cancelling here still stops the release.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void journeyBowReleased(ArrowLooseEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !(event.getLevel() instanceof ServerLevel world)) return;
        var rawSession = activeSession(player).orElse(null);
        // A session that exists but is not ready stops the shot entirely.
        if (rawSession != null && !PaintingSessionService.controllerInteractionsReady(rawSession)) {
            event.setCanceled(true);
            return;
        }
        var session = interactiveSession(player).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
            || !session.entered().contains(player.m_20148_())) return;
        var definition = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId()).orElse(null);
        if (definition == null) return;
        var bow = event.getBow();
        var heldArrow = player.m_6298_(bow);
        var result = definition.createController(session).onBowReleased(world, player, session, bow, heldArrow);
        // A FAIL result from the controller cancels the release. SUCCESS authorizes one arrow, but
        // only if the charge converted by the static BowItem function reaches 0.1, so an uncharged
        // tap grants nothing.
        if (result == InteractionResult.FAIL) {
            event.setCanceled(true);
            return;
        }
        if (result == InteractionResult.SUCCESS && BowItem.m_40661_(event.getCharge()) >= 0.1F) {
            ObjectiveProjectileAuthorizer.authorize(player.f_8924_, player.m_20148_(), session.id());
        }
    }

    @SubscribeEvent
    public static void journeyProjectileImpact(ProjectileImpactEvent event) {
        var projectile = event.getProjectile();
        if (!(projectile.m_9236_() instanceof ServerLevel world) || !(projectile.m_19749_() instanceof ServerPlayer player)) return;
        var rawSession = activeSession(player).orElse(null);
        // While the session is not ready, the projectile stops where it is and deals no damage.
        if (rawSession != null && !PaintingSessionService.controllerInteractionsReady(rawSession)) {
            event.setImpactResult(ProjectileImpactEvent.ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
            return;
        }
        var session = interactiveSession(player).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
            || !session.entered().contains(player.m_20148_())) return;
        var definition = PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId()).orElse(null);
        // The controller is told about an impact only when the hit location lies inside the scene
        // bounds relative to the session origin.
        if (definition == null || !definition.sceneBounds().contains(session.origin(),
            event.getRayTraceResult().m_82450_().f_82479_,
            event.getRayTraceResult().m_82450_().f_82480_,
            event.getRayTraceResult().m_82450_().f_82481_)) return;
        definition.createController(session).onProjectileImpact(world, player, session, projectile, event.getRayTraceResult());
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent event) {
        // Breaking is blocked inside any session region for every breaker; only server players get
        // the message.
        if (event.getLevel() instanceof ServerLevel world && sessionAt(world, event.getPos()).isPresent()) {
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("message.marypoppins.painted_world.protected"), true);
            }
        }
    }

    @SubscribeEvent
    public static void placeBlock(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Placements outside every session region are left alone.
        var regionSession = sessionAt(player.m_284548_(), event.getPos()).orElse(null);
        if (regionSession == null) return;
        var active = interactiveSession(player).orElse(null);
        var journey = PaintingJourneyRegistry.findByJourneyId(regionSession.journeyId());
        // All four conditions must hold, evaluated left to right. The authorization is consumed
        // before the journey is checked, so a missing journey still uses up the grant. The grant
        // comes from rightClickBlock and must match the same position and block.
        boolean allowed = active != null
            && active.id().equals(regionSession.id())
            && ObjectivePlacementAuthorizer.consume(
            player.f_8924_, player.m_20148_(), regionSession.id(),
            event.getPos(), event.getPlacedBlock().m_60734_())
            && journey.isPresent()
            && journey.get().handlePlacement(
            player.m_284548_(), player, regionSession, event.getPos(), event.getPlacedBlock());
        if (!allowed) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void rightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
            || !(event.getLevel() instanceof ServerLevel world)) return;
        // Quest-crossbow protection is checked first and applies anywhere, not only inside a
        // region.
        if (protectQuestCrossbowUse(player, event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        var regionSession = sessionAt(world, event.getPos()).orElse(null);
        if (regionSession == null) return;
        var session = interactiveSession(player).orElse(null);
        // A click inside a region fails unless it is the player's own interactive session.
        if (session == null || !session.id().equals(regionSession.id())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        var held = event.getItemStack();
        var definition = PaintingJourneyRegistry.findDefinitionByJourneyId(regionSession.journeyId()).orElse(null);
        if (definition == null) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        // Secrets see every click in the region before the controller, even clicks the controller
        // then consumes.
        PaintingSecretService.onBlockInteract(world, player, regionSession, event.getPos(), held);
        var journeyResult = definition.createController(regionSession).onBlockInteract(
            world, player, regionSession, event.getPos(), held);
        if (journeyResult != InteractionResult.PASS) {
            event.setCanceled(true);
            event.setCancellationResult(journeyResult);
            return;
        }
        // Buckets, two specific items, beds and one specific block are refused in the region,
        // after the controller had its chance to handle them.
        boolean prohibited = held.m_41720_() instanceof BucketItem
            || held.m_150930_(Items.f_42409_)
            || held.m_150930_(Items.f_42613_)
            || event.getLevel().m_8055_(event.getPos()).isBed(event.getLevel(), event.getPos(), player)
            || event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50724_);
        if (prohibited) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_5661_(Component.m_237115_("message.marypoppins.painted_world.protected"), true);
            return;
        }
        // Clicking a Container block entity returns without authorizing any placement.
        if (event.getLevel().m_7702_(event.getPos()) instanceof Container) return;
        // The target cell comes from the clicked position moved toward the side that was hit.
        var placementPosition = event.getPos().m_121945_(event.getHitVec().m_82434_());
        var journey = PaintingJourneyRegistry.findByJourneyId(regionSession.journeyId()).orElse(null);
        if (journey != null && held.m_41720_() instanceof BlockItem blockItem) {
            // An allowed attempt is authorized for placeBlock to consume. When the attempt is
            // refused and explainInvalidPlacement returns false, the event is not cancelled here,
            // but placeBlock cancels the placement anyway because no authorization exists.
            if (journey.canAttemptPlacement(regionSession, placementPosition, held)) {
                ObjectivePlacementAuthorizer.authorize(
                    player.f_8924_, player.m_20148_(), regionSession.id(),
                    placementPosition, blockItem.m_40614_());
            } else if (journey.explainInvalidPlacement(
                player, regionSession, placementPosition, held)) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
            }
        }
    }

    /**
     * Highest priority refuses the quest-crossbow use before other handlers act on the click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (protectQuestCrossbowUse(player, event.getItemStack())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void stopUsingCrossbow(LivingEntityUseItemEvent.Stop event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (protectQuestCrossbowUse(player, event.getItem())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void fillBucket(FillBucketEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The player's own position decides here, not the fluid block being targeted.
        if (player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)
            && sessionAt(player.m_284548_(), player.m_20183_()).isPresent()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void toolModification(BlockEvent.BlockToolModificationEvent event) {
        // Tool modifications of blocks inside a session region are cancelled.
        if (event.getLevel() instanceof ServerLevel world && sessionAt(world, event.getPos()).isPresent()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void crafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var session = activeSession(player).orElse(null);
        if (session == null) return;
        // The crafted result is tagged as soon as any grid slot holds an item of the crafter's
        // active session; the scan stops at the first match.
        for (int slot = 0; slot < event.getInventory().m_6643_(); slot++) {
            if (QuestItemUtil.belongsTo(event.getInventory().m_8020_(slot), session.id())) {
                QuestItemUtil.tag(event.getCrafting(), session.id());
                return;
            }
        }
    }

    @SubscribeEvent
    public static void portalSpawn(BlockEvent.PortalSpawnEvent event) {
        // No portal may form anywhere in the painted world, whether or not the spot is inside a
        // session region.
        if (event.getLevel() instanceof ServerLevel world && world.m_46472_().equals(PaintedWorld.LEVEL_KEY)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel world) || !world.m_46472_().equals(PaintedWorld.LEVEL_KEY)) return;
        // Blocks inside non-cleanup session regions are spared, and so are return paintings; other
        // entities are still affected.
        event.getAffectedBlocks().removeIf(position -> inAnySession(world, position));
        event.getAffectedEntities().removeIf(entity -> entity instanceof Painting painting
            && painting.getPersistentData().m_128403_("MaryPoppinsReturnSession"));
    }

    @SubscribeEvent
    public static void interruptCreeperExplosion(ExplosionEvent.Start event) {
        if (!(event.getLevel() instanceof ServerLevel world)
            || !(event.getExplosion().getExploder() instanceof Creeper creeper)) return;
        // This reads the other key, "MaryPoppinsFirmWordUntil", with an inclusive deadline.
        // firmWordTick removes it together with the hostile key once that key expires.
        if (creeper.getPersistentData().m_128441_("MaryPoppinsFirmWordUntil")
            && creeper.getPersistentData().m_128454_("MaryPoppinsFirmWordUntil") >= world.m_46467_()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void moveDeathDropsHome(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var session = activeSession(player).orElse(null);
        if (session == null || event.getDrops().isEmpty()) return;
        // Drops go to the player's return anchor in its dimension. If there is no anchor, or its
        // level cannot be found, they go to the fallback level's position from m_220360_, offset
        // to its block center. For example, (100, 64, -20) becomes (100.5, 65.0, -19.5).
        var anchor = session.returnAnchors().get(player.m_20148_());
        var home = anchor == null ? null : player.f_8924_.m_129880_(anchor.dimension());
        var world = home == null ? player.f_8924_.m_129783_() : home;
        var spawn = world.m_220360_();
        double x = home == null ? spawn.m_123341_() + 0.5 : anchor.x();
        double y = home == null ? spawn.m_123342_() + 1.0 : anchor.y();
        double z = home == null ? spawn.m_123343_() + 0.5 : anchor.z();
        for (var entity : event.getDrops()) {
            // Quest items of the session are skipped, and because the list is cleared afterwards
            // they are not dropped anywhere.
            if (QuestItemUtil.belongsTo(entity.m_32055_(), session.id())) continue;
            // Each remaining drop is copied and stripped of nested quest items, then respawned at
            // home with 40 passed to m_32010_.
            var stack = entity.m_32055_().m_41777_();
            QuestItemUtil.removeNested(stack, item -> QuestItemUtil.belongsTo(item, session.id()));
            var replacement = new ItemEntity(world, x, y, z, stack);
            replacement.m_32010_(40);
            world.m_7967_(replacement);
        }
        // Clearing the list stops the originals from also dropping at the death site.
        event.getDrops().clear();
    }

    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        PaintingSessionService.resumeSessions(event.getServer());
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Work runs once per tick, in the END phase. Portals advance before sessions.
        if (event.phase != TickEvent.Phase.END) return;
        PaintingPortalManager.tick(event.getServer());
        PaintingSessionService.tick(event.getServer());
        // Outing parties are pruned every 200 ticks, using the fallback level's game time as the
        // clock.
        if (event.getServer().m_129921_() % 200 == 0) {
            OutingPartySavedData.get(event.getServer())
                .prune(event.getServer().m_129783_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void serverStopping(ServerStoppingEvent event) {
        // Portal and authorizer state keyed to this server is dropped when it stops.
        PaintingPortalManager.clear(event.getServer());
        ObjectivePlacementAuthorizer.clear(event.getServer());
        ObjectiveProjectileAuthorizer.clear(event.getServer());
    }

    /**
     * Resolves a session only for a player standing in the painted world whose capability names a
     * session id. The result can still be empty if saved data no longer holds that id.
     */
    private static Optional<PaintingSession> activeSession(ServerPlayer player) {
        if (!player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)) return Optional.empty();
        var sessionId = player.getCapability(MaryCapabilities.MARY)
            .map(data -> data.activeSession().orElse(null))
            .orElse(null);
        if (sessionId == null) return Optional.empty();
        return PaintingSessionSavedData.get(player.f_8924_).get(sessionId);
    }

    private static Optional<PaintingSession> interactiveSession(ServerPlayer player) {
        // Returns activeSession narrowed to sessions that are ready for controller interactions.
        // Handlers call both so they can tell a not-ready session, which they often block, from no
        // session at all.
        return activeSession(player).filter(PaintingSessionService::controllerInteractionsReady);
    }

    /**
     * Blocks crossbow use with quest ammunition of the player's active session,
     * stripping any quest items nested inside the crossbow.
     */
    private static boolean protectQuestCrossbowUse(ServerPlayer player, ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof CrossbowItem)) return false;
        var session = activeSession(player).orElse(null);
        if (session == null || session.state() != PaintingSession.State.ACTIVE
            || !session.entered().contains(player.m_20148_())) return false;

        // The selected ammunition counts only while the static CrossbowItem check on the weapon is
        // false. Nested quest items are detected separately, so a loaded crossbow is caught by the
        // nested check.
        boolean selected = !CrossbowItem.m_40932_(weapon)
            && QuestItemUtil.belongsTo(player.m_6298_(weapon), session.id());
        boolean nested = QuestItemUtil.containsNested(
            weapon, stack -> QuestItemUtil.belongsTo(stack, session.id()));
        if (!selected && !nested) return false;
        // Nested quest items are removed from the weapon in place. The two follow-up calls then
        // run on the inventory and the container menu after the edit.
        if (nested) {
            QuestItemUtil.removeNested(
                weapon, stack -> QuestItemUtil.belongsTo(stack, session.id()));
            player.m_150109_().m_6596_();
            player.f_36096_.m_38946_();
        }
        player.m_5661_(
            Component.m_237115_("message.marypoppins.journey.portrait.quest_ammunition_protected"),
            true);
        return true;
    }

    private static void handleToolkitTargetInteraction(
        PlayerInteractEvent event,
        Entity target,
        InteractionHand hand
    ) {
        // Only living targets held against the measuring tape or the spoonful of sugar are taken
        // over; every other interaction is left alone.
        if (!(target instanceof LivingEntity livingTarget)) return;
        var held = event.getItemStack();
        if (!held.m_150930_(ModItems.MEASURING_TAPE.get())
            && !held.m_150930_(ModItems.SPOONFUL_OF_SUGAR.get())) return;

        // The toolkit item takes over the interaction instead of the target's own.
        event.setCanceled(true);
        // On the side where the level flag f_46443_ is set, SUCCESS is reported without running
        // the item.
        if (event.getLevel().f_46443_) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        var result = held.m_41647_(
            event.getEntity(), livingTarget, hand);
        // PASS is turned into FAIL so the cancelled event never reports PASS.
        event.setCancellationResult(
            result == InteractionResult.PASS ? InteractionResult.FAIL : result);
    }

    /**
     * Eases the fall of outing-party members near a gliding Mary, at a gentler rate than her own
     * glide.
     */
    private static void protectOutingCompanions(ServerPlayer mary, Vec3 horizontal) {
        var world = mary.m_284548_();
        // Party membership is looked up for Mary's id at the current game time of the fallback
        // level.
        var party = OutingPartySavedData.get(mary.f_8924_)
            .membersFor(mary.m_20148_(), mary.f_8924_.m_129783_().m_46467_());
        for (var id : party) {
            if (id.equals(mary.m_20148_())) continue;
            var companion = mary.f_8924_.m_6846_().m_11259_(id);
            // A companion is skipped if it is offline, on a different level, past the
            // squared-distance threshold of 64, or if either of the two state checks holds.
            if (companion == null || companion.m_284548_() != world
                || companion.m_20280_(mary) > 64 || companion.m_20096_()
                || companion.m_20072_()) continue;

            var motion = companion.m_20184_();
            // Only companions falling faster than -0.08 are helped. They get a 0.012 push along
            // Mary's horizontal look and a fall clamped at -0.18, compared with Mary's 0.035 push
            // and -0.22 limit.
            if (motion.f_82480_ >= -0.08) continue;
            var guidance = horizontal.m_82556_() > 0.001
                ? horizontal.m_82541_().m_82490_(0.012)
                : Vec3.f_82478_;
            companion.m_20334_(
                motion.f_82479_ + guidance.f_82479_,
                Math.max(-0.18, motion.f_82480_),
                motion.f_82481_ + guidance.f_82481_);
            companion.f_19789_ = 0;
            companion.f_19864_ = true;
            if (companion.f_19797_ % 12 == 0) {
                world.m_8767_(ParticleTypes.f_123796_,
                    companion.m_20185_(), companion.m_20186_() + 0.2, companion.m_20189_(),
                    1, 0.2, 0.04, 0.2, 0.005);
            }
        }
    }

    /**
     * Boolean form of sessionAt for the removeIf in explosion.
     */
    private static boolean inAnySession(ServerLevel world, BlockPos pos) {
        return sessionAt(world, pos).isPresent();
    }

    /**
     * Scans every saved session and returns the first that is not in CLEANUP and whose scene
     * bounds, placed at its origin, contain the position. Sessions without a definition never
     * match. If regions overlap, iteration order of all() decides which session is returned.
     * Outside the painted world the result is always empty.
     */
    private static Optional<PaintingSession> sessionAt(ServerLevel world, BlockPos position) {
        if (!world.m_46472_().equals(PaintedWorld.LEVEL_KEY)) return Optional.empty();
        return PaintingSessionSavedData.get(world.m_7654_()).all().stream()
            .filter(session -> session.state() != PaintingSession.State.CLEANUP)
            .filter(session -> PaintingJourneyRegistry.findDefinitionByJourneyId(session.journeyId())
                .map(definition -> definition.sceneBounds().contains(
                    session.origin(),
                    position.m_123341_(), position.m_123342_(), position.m_123343_()))
                .orElse(false))
            .findFirst();
    }

    private CommonEvents() {
    }
}
