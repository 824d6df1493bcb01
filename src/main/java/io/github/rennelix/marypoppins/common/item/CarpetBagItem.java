/*
 * Gives players with the Mary role a personal bag item. On the server, using it checks the role
 * and binds the stack to its first Mary user by storing her UUID under the Owner tag. It then
 * opens a CarpetBagMenu backed by the bag inventory held in that player's MARY capability. The two
 * static helpers let other code test or set the binding by the same rule.
 */
package io.github.rennelix.marypoppins.common.item;

import io.github.rennelix.marypoppins.common.capability.MaryCapabilities;
import io.github.rennelix.marypoppins.common.menu.CarpetBagMenu;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public final class CarpetBagItem extends Item {
    /**
     * Key of the owner UUID in the stack's tag; when the key is absent the bag counts as unbound.
     */
    private static final String OWNER_TAG = "Owner";

    public CarpetBagItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns success without doing anything; the menu is opened only by the server
        // through NetworkHooks.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);

        if (!MaryRoleService.isMary(serverPlayer)) {
            player.m_5661_(Component.m_237115_("message.marypoppins.bag_denied"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Binding happens before the menu opens, so a Mary claims an unbound bag on first use. A
        // bag already stamped with another UUID is refused with the same message as a non-Mary.
        if (!bindToOwner(stack, player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.marypoppins.bag_denied"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // If the player lacks the capability, no screen opens, but the result below is still
        // consume.
        player.getCapability(MaryCapabilities.MARY).ifPresent(data -> {
            // The menu wraps data.bag() from the player's capability, so what the bag shows
            // depends on the player who opens it rather than on this stack.
            MenuProvider provider = new SimpleMenuProvider(
                    (id, inventory, ignored) -> new CarpetBagMenu(id, inventory, data.bag()),
                    Component.m_237115_("container.marypoppins.carpet_bag"));
            NetworkHooks.openScreen(serverPlayer, provider);
        });
        return InteractionResultHolder.m_19096_(stack);
    }

    public static boolean isUnboundOrOwnedBy(ItemStack stack, UUID playerId) {
        // True when there is no tag, no Owner UUID, or the stored UUID equals playerId. hasTag is
        // tested first, so getTag is read only on a tagged stack.
        return !stack.m_41782_() || !stack.m_41783_().m_128403_(OWNER_TAG) || playerId.equals(stack.m_41783_().m_128342_(OWNER_TAG));
    }

    public static boolean bindToOwner(ItemStack stack, UUID playerId) {
        if (!isUnboundOrOwnedBy(stack, playerId)) return false;
        // Writes the UUID only when none is stored, so repeat uses by the owner leave the tag
        // unchanged. The tag is created if it is missing.
        if (!stack.m_41784_().m_128403_(OWNER_TAG)) stack.m_41784_().m_128362_(OWNER_TAG, playerId);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.marypoppins.carpet_bag").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
