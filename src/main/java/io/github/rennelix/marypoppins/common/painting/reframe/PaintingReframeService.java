/*
 * Lets a player with the Mary role use the measuring tape to swap a placed painting for another
 * variant that fits the same spot. open checks the target, builds a sorted, capped list of
 * permitted variants that fit, and sends it to the client screen. select later takes the client's
 * choice, repeats the checks, applies the variant and plays feedback. Both methods share
 * validateTarget and the config-driven policy in isPermittedByPolicy, and fits tries candidates
 * directly on the live entity.
 */
package io.github.rennelix.marypoppins.common.painting.reframe;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenReframeScreenPacket;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.painting.PaintingPortalManager;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionSavedData;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.common.world.PaintedWorld;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.item.ItemStack;

public final class PaintingReframeService {
    /**
     * Six blocks squared, compared with the squared distance so no square root is needed.
     */
    private static final double MAX_DISTANCE_SQUARED = 36.0D;
    /**
     * Applied after sorting, so with 70 fitting variants the 64 lowest ids by string order are
     * kept and the last 6 are dropped.
     */
    private static final int MAX_OPTIONS = 64;

    public static void open(ServerPlayer player, Painting painting) {
        // Opening demands both the tool and a crouch; select relaxes only the crouch.
        Validation target = validateTarget(player, painting, true, true);
        if (!target.valid()) {
            showFailure(player, target.messageKey());
            return;
        }

        MaryData data = maryData(player);
        // Null when the painting's variant holder carries no registry key.
        ResourceLocation current = keyOf(painting.m_28554_());
        if (data == null || current == null) {
            showFailure(player, "message.marypoppins.reframe.unavailable");
            return;
        }
        // Marking the current variant first means that in DISCOVERED mode it passes the policy and
        // shows as discovered in the list built below.
        data.markPaintingDiscovered(current);

        Registry<PaintingVariant> registry = player.m_284548_().m_9598_().m_175515_(Registries.f_256836_);
        List<OpenReframeScreenPacket.Option> options = new ArrayList<>();
        // Only variants in the placeable tag are candidates, and each also needs a key, must pass
        // the policy and must fit this painting's spot.
        for (Holder<PaintingVariant> holder : registry.m_206058_(PaintingVariantTags.f_215870_)) {
            ResourceLocation id = keyOf(holder);
            if (id == null || !isPermittedByPolicy(data, id) || !fits(painting, holder)) {
                continue;
            }
            PaintingVariant variant = holder.m_203334_();
            // Each option carries the id, two values read from the variant, whether a journey is
            // registered for the id, and the discovered flag.
            options.add(new OpenReframeScreenPacket.Option(id, variant.m_218908_(), variant.m_218909_(),
                    PaintingJourneyRegistry.find(id).isPresent(), isDiscovered(data, id)));
        }
        // Sorting by the id string gives a stable order, so the cap above always drops the same
        // entries.
        options.sort(Comparator.comparing(option -> option.variantId().toString()));
        if (options.size() > MAX_OPTIONS) {
            options = new ArrayList<>(options.subList(0, MAX_OPTIONS));
        }
        if (options.isEmpty()) {
            showFailure(player, "message.marypoppins.reframe.no_fitting_variants");
            return;
        }
        // The entity id lets select find this same painting when the choice comes back.
        ModNetwork.sendToPlayer(player, new OpenReframeScreenPacket(painting.m_19879_(), current, options));
    }

    public static void select(ServerPlayer player, int paintingEntityId, ResourceLocation requestedVariant) {
        // The id comes from the client, so it may name any entity or none at all.
        Entity entity = player.m_284548_().m_6815_(paintingEntityId);
        // The exact type check also rejects subclasses of Painting that would pass instanceof.
        if (!(entity instanceof Painting painting) || entity.m_6095_() != EntityType.f_20506_) {
            showFailure(player, "message.marypoppins.reframe.unavailable");
            return;
        }

        // Every check from open but the crouch runs again here, since the request arrives later and
        // the player's state, tool, cooldown or distance may no longer hold. Opening the screen
        // released the player's keys, so they no longer crouch.
        Validation target = validateTarget(player, painting, true, false);
        if (!target.valid()) {
            showFailure(player, target.messageKey());
            return;
        }

        MaryData data = maryData(player);
        // The requested id comes from the client, so the policy is checked again even though open
        // already filtered the list.
        if (data == null || !isPermittedByPolicy(data, requestedVariant)) {
            showFailure(player, "message.marypoppins.reframe.not_permitted");
            return;
        }

        Registry<PaintingVariant> registry = player.m_284548_().m_9598_().m_175515_(Registries.f_256836_);
        ResourceKey<PaintingVariant> key = ResourceKey.m_135785_(Registries.f_256836_, requestedVariant);
        Holder<PaintingVariant> requested = registry.m_203636_(key).orElse(null);
        // Requiring the placeable tag matches open's filter, so an id outside the offered list
        // cannot be forced through.
        if (requested == null || !requested.m_203656_(PaintingVariantTags.f_215870_)) {
            showFailure(player, "message.marypoppins.reframe.not_permitted");
            return;
        }
        ResourceLocation current = keyOf(painting.m_28554_());
        // If the current variant has no key, current is null and the comparison is simply false.
        if (requestedVariant.equals(current)) {
            showFailure(player, "message.marypoppins.reframe.already_selected");
            return;
        }
        if (!fits(painting, requested)) {
            showFailure(player, "message.marypoppins.reframe.no_longer_fits");
            return;
        }

        // The prior holder is kept so that a failed final check leaves the painting exactly as it
        // was.
        Holder<PaintingVariant> previous = painting.m_28554_();
        painting.m_28464_(requested);
        if (!painting.m_7088_()) {
            painting.m_28464_(previous);
            showFailure(player, "message.marypoppins.reframe.no_longer_fits");
            return;
        }

        data.markPaintingDiscovered(requestedVariant);
        // Starts a cooldown of 10 on the measuring tape, which the cooldown check in
        // validateTarget then enforces for both open and select.
        player.m_36335_().m_41524_(ModItems.MEASURING_TAPE.get(), 10);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, painting.m_20183_(), SoundEvents.f_12176_,
                SoundSource.PLAYERS, 0.8F, 1.2F);
        // Twelve particles, spread 0.45 on each axis, centred half a block above the painting's
        // position.
        level.m_8767_(ParticleTypes.f_123809_, painting.m_20185_(), painting.m_20186_() + 0.5D, painting.m_20189_(),
                12, 0.45D, 0.45D, 0.45D, 0.02D);
        // The overlay flag is true, so this message and the failure messages appear as brief
        // status text rather than chat.
        player.m_5661_(Component.m_237110_("message.marypoppins.reframe.success",
                Component.m_237113_(displayName(requestedVariant))), true);
    }

    /**
     * The first failing check decides the message. For example, a player without the Mary role who
     * is crouching with the wrong tool sees the denied message, not the wrong_tool one.
     */
    private static Validation validateTarget(ServerPlayer player, Painting painting, boolean requireTool,
            boolean requireCrouch) {
        if (MaryPoppinsConfig.REFRAME_MODE.get() == MaryPoppinsConfig.ReframeMode.DISABLED) {
            return Validation.failure("message.marypoppins.reframe.disabled");
        }
        if (!MaryRoleService.isMary(player)) {
            return Validation.failure("message.marypoppins.toolkit.denied");
        }
        if (requireCrouch && !player.m_6047_()) {
            return Validation.failure("message.marypoppins.reframe.crouch");
        }
        if (requireTool && !holdsMeasuringTape(player)) {
            return Validation.failure("message.marypoppins.reframe.wrong_tool");
        }
        // The cooldown is checked even when the tool is not required.
        if (player.m_36335_().m_41519_(ModItems.MEASURING_TAPE.get())) {
            return Validation.failure("message.marypoppins.toolkit.cooldown");
        }
        // Being in the painted world, lacking capability data, or having an active session all
        // report the same excursion message.
        if (player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY) || maryData(player) == null
                || maryData(player).activeSession().isPresent()) {
            return Validation.failure("message.marypoppins.reframe.during_excursion");
        }
        // A removed painting, a painting in another level, or one farther than six blocks all
        // count as too far.
        if (painting.m_213877_() || painting.m_9236_() != player.m_284548_() || player.m_20280_(painting) > MAX_DISTANCE_SQUARED) {
            return Validation.failure("message.marypoppins.painting.too_far");
        }
        // Uses the level's interaction permission for the player at the painting's position.
        if (!player.m_284548_().m_7966_(player, painting.m_31748_())) {
            return Validation.failure("message.marypoppins.reframe.protected");
        }
        // A painting tied to a return trip, an open portal or a live session must not change
        if (painting.getPersistentData().m_128403_("MaryPoppinsReturnSession")
                || PaintingPortalManager.hasOpenPortal(player.f_8924_, painting.m_20148_())
                || isSessionSource(player, painting)) {
            return Validation.failure("message.marypoppins.reframe.in_use");
        }
        return Validation.success();
    }

    private static boolean isSessionSource(ServerPlayer player, Painting painting) {
        // Sessions in CLEANUP no longer hold their source painting; sessions in any other state
        // do.
        for (PaintingSession session : PaintingSessionSavedData.get(player.f_8924_).all()) {
            if (session.state() != PaintingSession.State.CLEANUP
                    && painting.m_20148_().equals(session.sourcePainting())) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsMeasuringTape(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        // The tape counts in either hand.
        return main.m_150930_(ModItems.MEASURING_TAPE.get()) || off.m_150930_(ModItems.MEASURING_TAPE.get());
    }

    /**
     * Public so other code can apply the same rule. IMPLEMENTED allows only ids with a registered
     * journey; DISCOVERED relies on isDiscovered.
     */
    public static boolean isPermittedByPolicy(MaryData data, ResourceLocation variant) {
        return switch (MaryPoppinsConfig.REFRAME_MODE.get()) {
            case DISABLED -> false;
            case ALL -> true;
            case IMPLEMENTED -> PaintingJourneyRegistry.find(variant).isPresent();
            case DISCOVERED -> isDiscovered(data, variant);
        };
    }

    /**
     * A variant counts as discovered if it was marked directly, or if a journey registered for it
     * has been completed.
     */
    private static boolean isDiscovered(MaryData data, ResourceLocation variant) {
        if (data.hasDiscoveredPainting(variant)) {
            return true;
        }
        return PaintingJourneyRegistry.find(variant)
                .map(journey -> data.hasCompletedJourney(journey.journeyId()))
                .orElse(false);
    }

    // Tries the candidate variant in place and always restores the original
    private static boolean fits(Painting painting, Holder<PaintingVariant> candidate) {
        Holder<PaintingVariant> previous = painting.m_28554_();
        try {
            painting.m_28464_(candidate);
            return painting.m_7088_();
        } finally {
            painting.m_28464_(previous);
        }
    }

    private static MaryData maryData(ServerPlayer player) {
        // Null when the player has no capability attached, which callers treat as unavailable.
        return player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
    }

    private static ResourceLocation keyOf(Holder<PaintingVariant> holder) {
        return holder.m_203543_().map(ResourceKey::m_135782_).orElse(null);
    }

    /**
     * Uses only the path and drops the namespace, capitalizing each underscore-separated word. For
     * example "the_void" becomes "The Void", and "a__b" skips the empty word to give "A B".
     */
    private static String displayName(ResourceLocation id) {
        String[] words = id.m_135815_().split("_");
        StringBuilder name = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return name.toString();
    }

    private static void showFailure(ServerPlayer player, String key) {
        // A null key shows nothing, which fits the success result carrying no key.
        if (key != null) {
            player.m_5661_(Component.m_237115_(key), true);
        }
    }

    /**
     * Carries the pass flag and, on failure only, the translation key shown to the player.
     */
    private record Validation(boolean valid, String messageKey) {
        private static Validation success() {
            return new Validation(true, null);
        }

        private static Validation failure(String key) {
            return new Validation(false, key);
        }
    }

    /**
     * Only static methods exist, so instances are blocked.
     */
    private PaintingReframeService() {
    }
}
