/*
 * Marks item stacks with a session UUID in their NBT, and later removes every such stack for a
 * session from a player. It checks the carried stack, the open container's slots, the three stack
 * lists of player.m_150109_() and the mod's bag capability. Inside items that hold a
 * ChargedProjectiles list, it searches that list recursively. A marked carrier is replaced or
 * emptied; otherwise only its matching nested entries are dropped and the carrier stays.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Tags and safely removes quest-only items from normal storage and projectile NBT. */
public final class QuestItemUtil
{
    /**
     * The NBT key that holds the session UUID on a tagged stack.
     */
    public static final String SESSION_TAG = "MaryPoppinsQuestSession";

    public static ItemStack tag(ItemStack stack, UUID sessionId)
    {
        // Returns the same stack, so a new stack can be tagged inline, as placeQuestChest does.
        stack.m_41784_().m_128362_(SESSION_TAG, sessionId);
        return stack;
    }

    public static boolean belongsTo(ItemStack stack, UUID sessionId)
    {
        // The checks run in order and stop at the first failure, so the tag is read only once the
        // earlier checks have passed.
        return stack.m_41782_() && stack.m_41783_().m_128403_(SESSION_TAG) && sessionId.equals(stack.m_41783_().m_128342_(SESSION_TAG));
    }

    /**
     * The outer stack is never tested, only its ChargedProjectiles entries and, recursively, their
     * own entries. Returns false at once when the tag or the list is absent.
     */
    public static boolean containsNested(ItemStack outer, Predicate<ItemStack> predicate)
    {
        CompoundTag tag = outer.m_41783_();
        // 9 = list tag, 10 = compound tag
        if (tag == null || !tag.m_128425_("ChargedProjectiles", 9)) return false;
        ListTag charged = tag.m_128437_("ChargedProjectiles", 10);
        for (int index = 0; index < charged.size(); index++)
        {
            // Each entry is read into a separate stack, so the predicate works on copies of the
            // NBT.
            ItemStack nested = ItemStack.m_41712_(charged.m_128728_(index));
            if (predicate.test(nested) || containsNested(nested, predicate)) return true;
        }
        return false;
    }

    /** Removes matching descendants from crossbow-like wrappers without deleting the carrier item. */
    public static boolean removeNested(ItemStack outer, Predicate<ItemStack> predicate)
    {
        CompoundTag tag = outer.m_41783_();
        if (tag == null || !tag.m_128425_("ChargedProjectiles", 9)) return false;
        ListTag charged = tag.m_128437_("ChargedProjectiles", 10);
        ListTag kept = new ListTag();
        boolean changed = false;
        for (int index = 0; index < charged.size(); index++)
        {
            ItemStack nested = ItemStack.m_41712_(charged.m_128728_(index));
            if (predicate.test(nested))
            {
                changed = true;
                continue;
            }
            // The nested copy is cleaned before it is written back into kept, so removals at
            // deeper levels are saved.
            changed |= removeNested(nested, predicate);
            kept.add(nested.m_41739_(new CompoundTag()));
        }
        if (changed)
        {
            tag.m_128365_("ChargedProjectiles", kept);
            // Example: a carrier holding one tagged arrow ends with an empty list, so Charged is
            // also set to false.
            if (kept.isEmpty()) tag.m_128379_("Charged", false);
        }
        return changed;
    }

    /**
     * Checks the carried stack, then the container slots, the inventory lists and the bag, then
     * calls m_6596_ once on the inventory.
     */
    public static void removeAll(ServerPlayer player, UUID sessionId)
    {
        // When the carried stack is itself tagged, the whole stack is replaced with the empty
        // stack. Otherwise only its nested entries are cleaned.
        if (belongsTo(player.f_36096_.m_142621_(), sessionId))
        {
            player.f_36096_.m_142503_(ItemStack.f_41583_);
        }
        else
        {
            removeNested(player.f_36096_.m_142621_(), candidate -> belongsTo(candidate, sessionId));
        }
        player.f_36096_.f_38839_.forEach(slot ->
        {
            // m_6654_ is called on a slot only when that slot was emptied or had entries removed.
            if (belongsTo(slot.m_7993_(), sessionId)) { slot.m_5852_(ItemStack.f_41583_); slot.m_6654_(); }
            else if (removeNested(slot.m_7993_(), candidate -> belongsTo(candidate, sessionId))) slot.m_6654_();
        });
        // These list entries are changed in place through purgeStack and never replaced in the
        // list.
        for (ItemStack stack : player.m_150109_().f_35974_) purgeStack(stack, sessionId);
        for (ItemStack stack : player.m_150109_().f_35976_) purgeStack(stack, sessionId);
        for (ItemStack stack : player.m_150109_().f_35975_) purgeStack(stack, sessionId);

        player.getCapability(MaryCapabilities.MARY).ifPresent(data ->
        {
            for (int slot = 0; slot < data.bag().getSlots(); slot++)
            {
                ItemStack stack = data.bag().getStackInSlot(slot);
                if (belongsTo(stack, sessionId)) data.bag().setStackInSlot(slot, ItemStack.f_41583_);
                else if (removeNested(stack, candidate -> belongsTo(candidate, sessionId)))
                {
                    // The cleaned stack is written back with setStackInSlot, so the bag handler is
                    // told about the change.
                    data.bag().setStackInSlot(slot, stack);
                }
            }
        });
        player.m_150109_().m_6596_();
    }

    private static void purgeStack(ItemStack stack, UUID sessionId)
    {
        // A tagged stack is emptied in place with m_41764_(0), because the caller holds the list
        // entry and cannot replace it.
        if (belongsTo(stack, sessionId)) stack.m_41764_(0);
        else removeNested(stack, candidate -> belongsTo(candidate, sessionId));
    }
    private QuestItemUtil() {}
}
