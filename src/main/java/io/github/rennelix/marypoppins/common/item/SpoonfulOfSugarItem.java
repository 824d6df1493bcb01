/*
 * Lets a Mary apply one treatment to a living target, or to herself when the item is used in the
 * air. treat picks the first matching need in a fixed order: fire, a harmful effect, lost health,
 * player hunger, then a tonic. The Treatment enum supplies the path used to build both message
 * keys. Each successful use shows particles and plays a sound, notifies the painting session
 * service, sets a 100-tick cooldown and costs one durability.
 */
package io.github.rennelix.marypoppins.common.item;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class SpoonfulOfSugarItem extends Item {
    public SpoonfulOfSugarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Using the item without an entity treats the player as their own patient through the same
        // entity path.
        InteractionResult result = m_6880_(stack, player, player, hand);
        return new InteractionResultHolder<>(result, stack);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer mary && MaryRoleService.isMary(mary)) {
            if (mary.m_36335_().m_41519_(this)) {
                mary.m_5661_(Component.m_237115_("message.marypoppins.toolkit.cooldown"), true);
                return InteractionResult.FAIL;
            }
            // A dead target fails before any treatment, cooldown or durability loss.
            if (!target.m_6084_()) return InteractionResult.FAIL;
            Treatment treatment = treat(target);
            if (target instanceof ServerPlayer patient) {
                // The patient's message goes to chat, while Mary's confirmation goes to her action
                // bar.
                patient.m_5661_(Component.m_237110_(treatment.patientMessageKey(), mary.m_5446_()), false);
            }
            // Example: an injury treatment yields the key
            // message.marypoppins.sugar.administered.injury.
            mary.m_5661_(Component.m_237110_("message.marypoppins.sugar.administered." + treatment.path,
                    target.m_5446_()), true);
            net.minecraft.server.level.ServerLevel serverLevel = mary.m_284548_();
            serverLevel.m_8767_(ParticleTypes.f_123748_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.6D, target.m_20189_(), 8,
                    target.m_20205_() * 0.35D, 0.25D, target.m_20205_() * 0.35D, 0.02D);
            serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11911_, SoundSource.PLAYERS,
                    0.7F, 1.15F);
            PaintingSessionService.notifyToolkitUsed(mary, ResourceLocation.fromNamespaceAndPath(
                    "marypoppins", "spoonful_of_sugar"));
            mary.m_36335_().m_41524_(this, 100);
            // One durability point is taken; if the stack breaks, the break event is broadcast for
            // the hand that held it.
            stack.m_41622_(1, mary, holder -> holder.m_21190_(hand));
            return InteractionResult.CONSUME;
        }
        player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.denied"), true);
        return InteractionResult.FAIL;
    }

    /**
     * Only the first matching case runs, so a burning, poisoned player is only put out. Example: a
     * full-health player with food level 14 is fed 6 food with 0.8 saturation, while food level 15
     * gets the tonic instead.
     */
    private static Treatment treat(LivingEntity patient) {
        if (patient.m_6060_()) {
            patient.m_20095_();
            patient.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 200, 0));
            return Treatment.FIRE;
        }
        // Only the first harmful effect the stream yields is removed; several ailments need
        // several uses.
        MobEffectInstance harmful = patient.m_21220_().stream()
                .filter(effect -> effect.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL)
                .findFirst().orElse(null);
        if (harmful != null) {
            patient.m_21195_(harmful.m_19544_());
            patient.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 120, 0));
            return Treatment.AILMENT;
        }
        if (patient.m_21223_() < patient.m_21233_()) {
            // Heals 6 health and adds a short effect for any shortfall, however small.
            patient.m_5634_(6.0F);
            patient.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 0));
            return Treatment.INJURY;
        }
        // Only players have food data here, so a healthy non-player always falls through to the
        // tonic.
        if (patient instanceof ServerPlayer player && player.m_36324_().m_38702_() <= 14) {
            player.m_36324_().m_38707_(6, 0.8F);
            return Treatment.HUNGER;
        }
        patient.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1200, 0));
        return Treatment.TONIC;
    }

    /**
     * Each constant's path is appended to the administered key sent to Mary and to the treatment
     * key sent to a player patient.
     */
    private enum Treatment {
        FIRE("fire"), AILMENT("ailment"), INJURY("injury"), HUNGER("hunger"), TONIC("tonic");

        private final String path;

        Treatment(String path) {
            this.path = path;
        }

        String patientMessageKey() {
            return "message.marypoppins.sugar.treatment." + path;
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.marypoppins.spoonful_of_sugar").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
