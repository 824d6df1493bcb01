/*
 * Lets a Mary calm everything hostile within 10 blocks at once. Threatening mobs lose their target
 * and get timed effects plus a reprieve deadline in persistent data. Harmable players outside her
 * party are slowed and told off, and projectiles are removed. isProtectedFrom decides which mobs
 * and projectiles are spared, using the outing-party saved data and PvP rules. A single use
 * reports the total count, notifies the painting session service and starts a 160-tick cooldown.
 */
package io.github.rennelix.marypoppins.common.item;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.party.OutingPartySavedData;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class FirmWordItem extends Item {
    /**
     * Public persistent-data keys holding the game time until which a calmed mob, or separately a
     * creeper, is under reprieve. Each is set to the level's game time plus 120.
     */
    public static final String HOSTILE_REPRIEVE_UNTIL_TAG = "MaryPoppinsFirmWordHostileUntil";
    public static final String CREEPER_REPRIEVE_UNTIL_TAG = "MaryPoppinsFirmWordUntil";
    /**
     * The search box is the player's box grown by this much. Each candidate is then kept only
     * within squared distance RANGE * RANGE (100), which drops the box's corners.
     */
    private static final double RANGE = 10.0D;

    public FirmWordItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer mary && MaryRoleService.isMary(mary)) {
            // The cooldown is tested before any scan, so a use during cooldown changes nothing and
            // does not extend it.
            if (mary.m_36335_().m_41519_(this)) {
                mary.m_5661_(Component.m_237115_("message.marypoppins.toolkit.cooldown"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            ServerLevel serverLevel = mary.m_284548_();
            AABB bounds = mary.m_20191_().m_82400_(RANGE);
            int interrupted = 0;
            // Party checks receive the overworld's game time, while the reprieve deadlines below
            // use the current level's game time.
            OutingPartySavedData parties = OutingPartySavedData.get(mary.f_8924_);
            long gameTime = mary.f_8924_.m_129783_().m_46467_();
            // A mob counts only if it is alive, in range, and either an Enemy, has a target, or is
            // flagged aggressive; passive animals are left out.
            List<Mob> mobs = serverLevel.m_6443_(Mob.class, bounds, mob -> mob.m_6084_()
                    && mob.m_20280_(mary) <= RANGE * RANGE
                    && (mob instanceof net.minecraft.world.entity.monster.Enemy
                    || mob.m_5448_() != null || mob.m_5912_()));
            for (Mob mob : mobs) {
                // Tamed pets of Mary or her party, and allies, are skipped and not counted.
                if (isProtectedFrom(mary, mob, parties, gameTime)) continue;
                // Navigation is stopped and both the target and last attacker are cleared, so the
                // mob does not simply resume the chase.
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_6703_(null);
                mob.m_21561_(false);
                // Example: at level time 5000 the tag holds 5120.
                mob.getPersistentData().m_128356_(HOSTILE_REPRIEVE_UNTIL_TAG, serverLevel.m_46467_() + 120L);
                mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 80, 4));
                mob.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 120, 2));
                if (mob instanceof net.minecraft.world.entity.monster.Creeper creeper) {
                    // Setting the swell direction to -1 is applied only to creepers, which also
                    // get their own reprieve key.
                    creeper.m_32283_(-1);
                    creeper.getPersistentData().m_128356_(CREEPER_REPRIEVE_UNTIL_TAG, serverLevel.m_46467_() + 120L);
                }
                interrupted++;
            }
            List<ServerPlayer> players = serverLevel.m_6443_(ServerPlayer.class, bounds, target -> target.m_6084_()
                    && !target.m_5833_() && target != mary && target.m_20280_(mary) <= RANGE * RANGE);
            for (ServerPlayer target : players) {
                // Players Mary may not harm, or who are in her party at this game time, are left
                // alone.
                if (!mary.m_7099_(target)
                        || parties.areInSameParty(mary.m_20148_(), target.m_20148_(), gameTime)) continue;
                target.m_5810_();
                target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 60, 1));
                target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 80, 0));
                target.m_5661_(Component.m_237110_("message.marypoppins.firm_word.rebuked",
                        mary.m_5446_()), true);
                interrupted++;
            }
            List<Projectile> projectiles = serverLevel.m_6443_(Projectile.class, bounds,
                    projectile -> projectile.m_6084_() && projectile.m_20280_(mary) <= RANGE * RANGE);
            for (Projectile projectile : projectiles) {
                Entity owner = projectile.m_19749_();
                // Projectiles without an owner are always removed; owned ones are kept only when
                // the owner is protected.
                if (owner != null && isProtectedFrom(mary, owner, parties, gameTime)) continue;
                projectile.m_146870_();
                interrupted++;
            }
            serverLevel.m_8767_(ParticleTypes.f_123809_, mary.m_20185_(), mary.m_20186_() + 1.0D,
                    mary.m_20189_(), 32, 1.5D, 0.5D, 1.5D, 0.08D);
            serverLevel.m_5594_(null, mary.m_20183_(), SoundEvents.f_12049_, SoundSource.PLAYERS, 0.9F, 0.65F);
            // Zero selects the quiet message; otherwise the count of mobs, players and projectiles
            // affected fills the interrupted message.
            mary.m_5661_(Component.m_237110_(interrupted == 0
                    ? "message.marypoppins.firm_word.quiet" : "message.marypoppins.firm_word.interrupted",
                    interrupted), true);
            PaintingSessionService.notifyToolkitUsed(mary,
                    ResourceLocation.fromNamespaceAndPath("marypoppins", "firm_word"));
            // The cooldown is set only after a successful use; a denied or cooling use adds none.
            mary.m_36335_().m_41524_(this, 160);
            return InteractionResultHolder.m_19096_(stack);
        }
        player.m_5661_(Component.m_237115_("message.marypoppins.toolkit.denied"), true);
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Decides whether an entity is on Mary's side. Mary herself is protected. A player is
     * protected when Mary cannot harm them or shares their party. Allies are protected. An owned
     * entity is protected when Mary owns it, a party member owns it, or its owner is online and
     * Mary cannot harm them. Everything else is not protected.
     */
    private static boolean isProtectedFrom(ServerPlayer mary, Entity entity, OutingPartySavedData parties, long gameTime) {
        if (entity == mary) return true;
        if (entity instanceof Player player) {
            return !mary.m_7099_(player) || parties.areInSameParty(mary.m_20148_(), player.m_20148_(), gameTime);
        }
        if (mary.m_7307_(entity)) return true;
        if (entity instanceof net.minecraft.world.entity.OwnableEntity ownable && ownable.m_21805_() != null) {
            if (mary.m_20148_().equals(ownable.m_21805_())
                    || parties.areInSameParty(mary.m_20148_(), ownable.m_21805_(), gameTime)) return true;
            // An offline owner yields null here, so that owner's pets and projectiles are not
            // protected.
            ServerPlayer owner = mary.f_8924_.m_6846_().m_11259_(ownable.m_21805_());
            return owner != null && !mary.m_7099_(owner);
        }
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.marypoppins.firm_word").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
