/*
 * Builds the picture-book view for the requesting player and sends it in a single packet. After
 * checking the role, the open carpet bag menu, the capability and a short request cooldown, it
 * walks the painting variant registry and keeps the variants in the "minecraft" namespace. Each
 * variant is joined with its journey, if one exists, and the player's stored progress. Entries are
 * sorted by ID and capped in number, secret lists are capped per entry while keeping the mastery
 * secret, and each entry says whether reframing is allowed right now.
 */
package io.github.rennelix.marypoppins.common.painting.catalogue;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.capability.PaintingProgressSnapshot;
import io.github.rennelix.marypoppins.common.menu.CarpetBagMenu;
import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.OpenPictureBookPacket;
import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourney;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMastery;
import io.github.rennelix.marypoppins.common.painting.mastery.PaintingMasteryService;
import io.github.rennelix.marypoppins.common.painting.reframe.PaintingReframeService;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.common.world.PaintedWorld;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.world.entity.decoration.PaintingVariant;

public final class PictureBookService {
    /**
     * This cap is applied after sorting, so only the first 64 entries in ID order are sent.
     */
    private static final int MAX_ENTRIES = 64;
    private static final int MAX_SECRETS_PER_ENTRY = 32;
    /**
     * The minimum gap in ticks between two accepted requests from the same player.
     */
    private static final long REQUEST_COOLDOWN_TICKS = 10L;
    /**
     * The key in the player's persistent data that holds the tick of the last accepted request.
     */
    private static final String LAST_REQUEST_TAG = "marypoppins:picture_book_request";

    public static void open(ServerPlayer player) {
        // Both conditions must hold: the player has the role and the carpet bag menu is currently
        // open.
        if (!MaryRoleService.isMary(player) || !(player.f_36096_ instanceof CarpetBagMenu)) {
            player.m_5661_(Component.m_237115_("message.marypoppins.picture_book.denied"), true);
            return;
        }
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) {
            player.m_5661_(Component.m_237115_("message.marypoppins.picture_book.unavailable"), true);
            return;
        }
        // reconcile runs before the cooldown check, so even a throttled request still reconciles
        // mastery.
        PaintingMasteryService.reconcile(player);
        long now = player.f_8924_.m_129783_().m_46467_();
        if (player.getPersistentData().m_128441_(LAST_REQUEST_TAG)) {
            long previous = player.getPersistentData().m_128454_(LAST_REQUEST_TAG);
            // With previous at 100, a request at 105 is silently ignored (a gap of 5, which is
            // under 10), while one at 110 is served. A stored tick that is ahead of now never
            // throttles, and it is overwritten below.
            if (now >= previous && now - previous < REQUEST_COOLDOWN_TICKS) {
                return;
            }
        }
        player.getPersistentData().m_128356_(LAST_REQUEST_TAG, now);
        Registry<PaintingVariant> registry = player.m_284548_().m_9598_()
                .m_175515_(Registries.f_256836_);
        List<OpenPictureBookPacket.Entry> entries = new ArrayList<>();
        for (var registryEntry : registry.m_6579_()) {
            ResourceLocation variantId = registryEntry.getKey().m_135782_();
            if (!"minecraft".equals(variantId.m_135827_())) {
                continue;
            }
            var holder = registry.m_203636_(registryEntry.getKey()).orElse(null);
            if (holder == null) {
                continue;
            }
            // Placeability comes from tag membership and feeds both the entry itself and the
            // reframe check.
            boolean placeable = holder.m_203656_(PaintingVariantTags.f_215870_);
            Optional<PaintingJourney> journey = PaintingJourneyRegistry.find(variantId);
            // With a journey, progress is read by both the variant and the journey ID; without
            // one, it is read by the variant alone.
            PaintingProgressSnapshot progress = journey.map(value ->
                    data.paintingProgress(variantId, value.journeyId()))
                    .orElseGet(() -> data.paintingProgress(variantId));
            List<ResourceLocation> secrets = packetSecrets(variantId,
                    progress.discoveredSecrets());
            PaintingVariant variant = registryEntry.getValue();
            entries.add(new OpenPictureBookPacket.Entry(
                    variantId,
                    variant.m_218908_(),
                    variant.m_218909_(),
                    placeable,
                    journey.isPresent(),
                    progress.discovered(),
                    progress.completed(),
                    progress.bestCompletionTimeTicks(),
                    progress.largestSuccessfulParty(),
                    progress.excursionCount(),
                    secrets,
                    canReframeNow(player, data, variantId, placeable)));
        }
        // Sorting by the string form of the ID makes the order, and therefore which entries
        // survive the cap, independent of registry iteration order.
        entries.sort(Comparator.comparing(entry -> entry.variantId().toString()));
        if (entries.size() > MAX_ENTRIES) {
            entries = new ArrayList<>(entries.subList(0, MAX_ENTRIES));
        }
        ModNetwork.sendToPlayer(player, new OpenPictureBookPacket(entries));
    }

    /**
     * True only when all four conditions hold: the variant is placeable, the player has no active
     * session, the player is not in the painted world's level, and the reframe policy permits this
     * variant.
     */
    private static boolean canReframeNow(ServerPlayer player, MaryData data, ResourceLocation variant,
                                         boolean placeable) {
        return placeable
                && data.activeSession().isEmpty()
                && !player.m_9236_().m_46472_().equals(PaintedWorld.LEVEL_KEY)
                && PaintingReframeService.isPermittedByPolicy(data, variant);
    }

    /**
     * Lists of up to 32 secrets come back as an immutable copy. A longer list is cut to its first
     * 32, and if the variant's mastery secret was stored but fell past the cut, it replaces the
     * 32nd slot. For example, 40 stored secrets with the mastery secret at index 35 become the
     * first 31 plus that secret.
     */
    static List<ResourceLocation> packetSecrets(
            ResourceLocation variant,
            List<ResourceLocation> stored) {
        if (stored.size() <= MAX_SECRETS_PER_ENTRY) {
            return List.copyOf(stored);
        }
        List<ResourceLocation> limited = new ArrayList<>(
                stored.subList(0, MAX_SECRETS_PER_ENTRY));
        PaintingMastery.find(variant).map(PaintingMastery.Definition::secretId)
                .ifPresent(canonical -> {
                    if (stored.contains(canonical) && !limited.contains(canonical)) {
                        limited.set(limited.size() - 1, canonical);
                    }
                });
        return List.copyOf(limited);
    }

    private PictureBookService() {}
}
