/*
 * Lets a Mary inspect a living entity she uses the item on. Four chat lines are built from three
 * checks: health and harmful effects, armour value, and a behaviour label. For players the
 * behaviour label comes from three custom stats, and for other entities from their kind and state.
 * A measured player is told who measured them. A 40-tick cooldown follows each successful reading.
 */
package io.github.rennelix.marypoppins.common.item;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class MeasuringTapeItem extends Item {
    public MeasuringTapeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client reports success without doing anything, and the reading happens only on the
        // server.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer mary && MaryRoleService.isMary(mary)) {
            if (mary.m_36335_().m_41519_(this)) {
                mary.m_5661_(Component.m_237115_("message.marypoppins.toolkit.cooldown"), true);
                return InteractionResult.FAIL;
            }
            // Counts active effects whose category is HARMFUL; the count only matters when it is
            // above zero.
            int harmfulEffects = (int) target.m_21220_().stream()
                    .filter(effect -> effect.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL)
                    .count();
            float healthRatio = target.m_21223_() / target.m_21233_();
            String conditionKey;
            // Order matters: low health wins over effects. Example: 6/20 is 0.3, fragile even when
            // poisoned; 8/20 is 0.4 with no harmful effects, mending; 19/20 is exactly 0.95,
            // practically perfect.
            if (healthRatio < 0.35F) conditionKey = "message.marypoppins.measuring_tape.condition.fragile";
            else if (harmfulEffects > 0) conditionKey = "message.marypoppins.measuring_tape.condition.bothered";
            else if (healthRatio >= 0.95F) conditionKey = "message.marypoppins.measuring_tape.condition.practically_perfect";
            else conditionKey = "message.marypoppins.measuring_tape.condition.mending";
            int armour = target.m_21230_();
            String armourKey;
            // Three bands: 0, 16 or more, and everything between 1 and 15.
            if (armour == 0) armourKey = "message.marypoppins.measuring_tape.armour.unencumbered";
            else if (armour >= 16) armourKey = "message.marypoppins.measuring_tape.armour.fortified";
            else armourKey = "message.marypoppins.measuring_tape.armour.sensible";
            String behaviourKey = behaviourFor(target);
            // The second argument false sends these lines to chat rather than the action bar, so
            // all four stay readable together.
            mary.m_5661_(Component.m_237110_("message.marypoppins.measuring_tape.heading",
                    target.m_5446_()).m_130940_(net.minecraft.ChatFormatting.GOLD), false);
            mary.m_5661_(Component.m_237115_(conditionKey), false);
            mary.m_5661_(Component.m_237115_(armourKey), false);
            mary.m_5661_(Component.m_237115_(behaviourKey), false);
            // Only player targets get notified, on their action bar.
            if (target instanceof ServerPlayer measured) {
                measured.m_5661_(Component.m_237110_("message.marypoppins.measuring_tape.measured_by",
                        mary.m_5446_()), true);
            }
            PaintingSessionService.notifyToolkitUsed(mary, ResourceLocation.fromNamespaceAndPath(
                    "marypoppins", "measuring_tape"));
            // The cooldown starts only after a successful reading; a refusal or cooldown hit adds
            // none.
            mary.m_36335_().m_41524_(this, 40);
            return InteractionResult.CONSUME;
        }
        player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.denied"), true);
        return InteractionResult.FAIL;
    }

    /**
     * Picks one behaviour key by the first rule that matches. Players are judged only by their
     * stats. For other entities, tamed beats young, young beats Enemy, and Enemy beats having a
     * target, so a tamed hostile reads as loyal.
     */
    private static String behaviourFor(LivingEntity target) {
        if (target instanceof ServerPlayer measured) {
            int jumps = measured.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12926_));
            int mobKills = measured.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12936_));
            int timeSinceRest = measured.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12992_));
            // Stat thresholds are checked in this order, so a player with 72000 or more in
            // timeSinceRest reads as overtired even with many kills or jumps.
            if (timeSinceRest >= 72000) return "message.marypoppins.measuring_tape.behaviour.overtired";
            if (mobKills >= 50) return "message.marypoppins.measuring_tape.behaviour.adventurous";
            if (jumps >= 1000) return "message.marypoppins.measuring_tape.behaviour.restless";
            return "message.marypoppins.measuring_tape.behaviour.composed";
        }
        if (target instanceof net.minecraft.world.entity.TamableAnimal tamable && tamable.m_21824_()) {
            return "message.marypoppins.measuring_tape.behaviour.loyal";
        }
        // A baby that is neither tamed nor an Enemy reads as young.
        if (target instanceof net.minecraft.world.entity.AgeableMob ageable && ageable.m_6162_()) {
            return "message.marypoppins.measuring_tape.behaviour.young";
        }
        if (target instanceof net.minecraft.world.entity.monster.Enemy) {
            return "message.marypoppins.measuring_tape.behaviour.ill_tempered";
        }
        if (target instanceof net.minecraft.world.entity.Mob mob && mob.m_5448_() != null) {
            return "message.marypoppins.measuring_tape.behaviour.preoccupied";
        }
        return "message.marypoppins.measuring_tape.behaviour.curious";
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.marypoppins.measuring_tape").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
