/*
 * Keeps a player's Mary role consistent across two stores: the per-player MaryData capability and
 * the world-wide MaryRosterSavedData set of UUIDs. A player counts as Mary if either store says
 * so, provided the capability is present. Grant, revoke and reconcile write both stores and then
 * call sync, which sends the role, the onboarding state ordinal and whether a session is active to
 * the client. Equipment helpers search two inventory lists, and where noted the capability bag,
 * then hand out missing tools; a stored equipment version limits migration to one run per version.
 */
package io.github.rennelix.marypoppins.common.service;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.capability.MaryData;
import io.github.rennelix.marypoppins.common.capability.MaryRosterSavedData;
import io.github.rennelix.marypoppins.common.capability.OnboardingState;
import io.github.rennelix.marypoppins.common.item.CarpetBagItem;
import io.github.rennelix.marypoppins.common.network.ModNetwork;
import io.github.rennelix.marypoppins.common.network.packet.MaryStatePacket;
import io.github.rennelix.marypoppins.common.party.OutingPartySavedData;
import io.github.rennelix.marypoppins.common.registry.ModItems;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MaryRoleService {
    /**
     * Written into MaryData on each grant and migration. migrateEquipment acts only while the
     * stored value is lower, so raising this number gives every existing Mary one more equipment
     * top-up.
     */
    public static final int CURRENT_EQUIPMENT_VERSION = 1;
    private MaryRoleService() {
    }

    /**
     * changed is true only for a player who was not Mary before. limitOverridden is true only when
     * the limit was hit and the operator override let the grant through. capabilityAvailable false
     * means nothing was written.
     */
    public record GrantResult(boolean changed, boolean limitOverridden, boolean capabilityAvailable) {
    }

    public static GrantResult grant(ServerPlayer player, boolean operatorOverride) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) {
            return new GrantResult(false, false, false);
        }

        // Read before any writes so the result can tell a new grant from a repeat. isAtLimit is
        // false for anyone already Mary, so a re-grant is never blocked.
        boolean wasMary = isMary(player);
        boolean overLimit = isAtLimit(player);
        if (overLimit && !operatorOverride) {
            return new GrantResult(false, false, true);
        }

        MaryRosterSavedData.get(player.f_8924_).add(player.m_20148_());
        data.setMary(true);
        data.setOnboardingState(OnboardingState.ACCEPTED);
        // Runs after the roster add and setMary, because giveMissingEquipment returns 0 for anyone
        // isMary rejects.
        giveMissingEquipment(player);
        data.setEquipmentVersion(CURRENT_EQUIPMENT_VERSION);
        sync(player);
        award(player, ResourceLocation.fromNamespaceAndPath("marypoppins", "accept_position"));
        return new GrantResult(!wasMary, overLimit && operatorOverride, true);
    }

    public static boolean revoke(ServerPlayer player) {
        MaryRosterSavedData roster = MaryRosterSavedData.get(player.f_8924_);
        // Computed before removal, so it is true when either store held the role. The writes below
        // run even when it is false, including disbanding the outing party keyed by this UUID.
        boolean changed = roster.contains(player.m_20148_())
                || player.getCapability(MaryCapabilities.MARY).map(MaryData::isMary).orElse(false);
        roster.remove(player.m_20148_());
        OutingPartySavedData.get(player.f_8924_).disband(player.m_20148_());
        player.getCapability(MaryCapabilities.MARY).ifPresent(data -> data.setMary(false));
        sync(player);
        return changed;
    }

    public static boolean isMary(ServerPlayer player) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        // One store is enough, but with no capability the result is false even if the roster lists
        // the player.
        return data != null && (data.isMary() || MaryRosterSavedData.get(player.f_8924_).contains(player.m_20148_()));
    }

    public record RepairResult(boolean changed, boolean mary, boolean capabilityAvailable) {
    }

    public static RepairResult reconcile(ServerPlayer player) {
        MaryRosterSavedData roster = MaryRosterSavedData.get(player.f_8924_);
        boolean rosterMary = roster.contains(player.m_20148_());
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data == null) {
            sync(player);
            return new RepairResult(false, false, false);
        }

        boolean capabilityMary = data.isMary();
        // The union wins, so a mismatch is repaired toward Mary and never toward removal. Example:
        // roster true and capability false gives changed true and mary true, and the capability
        // becomes Mary with ACCEPTED onboarding.
        boolean finalMary = rosterMary || capabilityMary;
        boolean changed = rosterMary != capabilityMary;
        if (finalMary) {
            data.setMary(true);
            data.setOnboardingState(OnboardingState.ACCEPTED);
            roster.add(player.m_20148_());
        }
        sync(player);
        return new RepairResult(changed, finalMary, true);
    }

    public static boolean isAtLimit(ServerPlayer candidate) {
        // A limit of 0 means unlimited
        int max = MaryPoppinsConfig.MAX_MARY_PLAYERS.get();
        // Example: with max 3 and a roster of 3, a new candidate is blocked, while an existing
        // Mary passes because the !isMary check is false.
        return max != 0 && !isMary(candidate) && MaryRosterSavedData.get(candidate.f_8924_).size() >= max;
    }

    /**
     * Returns the number of stacks handed out, from 0 to 5.
     */
    public static int giveMissingEquipment(ServerPlayer player) {
        if (!isMary(player)) {
            return 0;
        }
        int added = 0;
        if (!hasItem(player, ModItems.ENCHANTED_UMBRELLA.get())) {
            give(player, new ItemStack(ModItems.ENCHANTED_UMBRELLA.get()));
            added++;
        }
        // The bag uses its own check: only a bag that CarpetBagItem treats as unbound or owned by
        // this player counts, and the capability bag is not searched. A new bag is stamped with
        // the player's UUID under Owner.
        if (!hasOwnedBag(player)) {
            ItemStack bag = new ItemStack(ModItems.CARPET_BAG.get());
            bag.m_41784_().m_128362_("Owner", player.m_20148_());
            give(player, bag);
            added++;
        }
        if (!hasItem(player, ModItems.MEASURING_TAPE.get())) {
            give(player, new ItemStack(ModItems.MEASURING_TAPE.get()));
            added++;
        }
        if (!hasItem(player, ModItems.SPOONFUL_OF_SUGAR.get())) {
            give(player, new ItemStack(ModItems.SPOONFUL_OF_SUGAR.get()));
            added++;
        }
        if (!hasItem(player, ModItems.FIRM_WORD.get())) {
            give(player, new ItemStack(ModItems.FIRM_WORD.get()));
            added++;
        }
        return added;
    }

    public static int migrateEquipment(ServerPlayer player) {
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        // Returns 0 without touching the version when data is missing, the player is not Mary, or
        // the version is already current.
        if (data == null || !isMary(player) || data.equipmentVersion() >= CURRENT_EQUIPMENT_VERSION) {
            return 0;
        }
        int added = giveMissingEquipment(player);
        data.setEquipmentVersion(CURRENT_EQUIPMENT_VERSION);
        return added;
    }

    public static boolean hasOwnedBag(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.CARPET_BAG.get()) && CarpetBagItem.isUnboundOrOwnedBy(stack, player.m_20148_())) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(ModItems.CARPET_BAG.get()) && CarpetBagItem.isUnboundOrOwnedBy(stack, player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasValidLetter(ServerPlayer player) {
        return hasItem(player, ModItems.APPOINTMENT_LETTER.get());
    }

    /**
     * Shrinks the first matching stack by one, searching the first list before the second, and
     * does nothing if none is found. It searches only these two lists, not the capability bag that
     * hasValidLetter also checks.
     */
    public static void removeOneLetter(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.APPOINTMENT_LETTER.get())) {
                stack.m_41774_(1);
                return;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(ModItems.APPOINTMENT_LETTER.get())) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    public static void sync(ServerPlayer player) {
        player.getCapability(MaryCapabilities.MARY).ifPresent(data ->
                ModNetwork.sendToPlayer(player, new MaryStatePacket(data.isMary(), data.onboardingState().ordinal(), data.activeSession().isPresent())));
    }

    public static void award(ServerPlayer player, ResourceLocation id) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(id);
        // An id with no loaded advancement returns quietly. Otherwise each criterion name the
        // progress object lists is awarded in turn.
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        for (String criterion : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criterion);
        }
    }

    public static boolean hasAward(ServerPlayer player, ResourceLocation id) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(id);
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /**
     * Checks the two inventory lists first and then every slot of the capability bag. A player
     * without MaryData is checked in the inventory only.
     */
    private static boolean hasItem(ServerPlayer player, Item item) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        MaryData data = player.getCapability(MaryCapabilities.MARY).resolve().orElse(null);
        if (data != null) {
            for (int i = 0; i < data.bag().getSlots(); i++) {
                if (data.bag().getStackInSlot(i).m_150930_(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // The stack is first offered to the inventory. Only when that call returns false does it
        // go to the second call.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
