// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public class Item {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize, maxDamage;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
    }

    /** The item that places this block, or air (Block.asItem uses it). */
    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.f_41852_);
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    /** getMaxDamage: durability, 0 when it cannot wear out */
    public int m_41462_() {
        return maxDamage;
    }

    /** use: right-click in the air */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** interactLivingEntity: right-click on a living entity */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** getUseDuration: ticks an item can be held in use, 0 when it is not used over time */
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    /** releaseUsing: the user lets go with timeLeft ticks of use left */
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
    }

    /** finishUsingItem: the use time ran out; gives what the user holds afterwards */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        return stack;
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** getDefaultInstance */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** getDescriptionId: item.NAMESPACE.PATH */
    public String m_5524_() {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** getDescription: the translated name */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    public String toString() {
        // This gives the full namespaced id, where the game's Item.toString gives the path alone;
        // ItemStack.save relies on the full form.
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static class Properties {
        int maxStackSize = 64, maxDamage;

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        /** durability: also makes the item unstackable */
        public Properties m_41503_(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
    }
}
