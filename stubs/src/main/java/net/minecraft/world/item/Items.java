// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import java.util.regex.Pattern;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * The vanilla items the mod names, with their vanilla ids; every other registered block then gets
 * a block item of its own id, as in the game (blocks such as air, fluids or wall variants have none).
 */
public class Items {
    static {
        try {
            Class.forName("net.minecraft.world.level.block.Blocks");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Items other than the bow, crossbow, buckets, snowball, ender pearl, shield, spyglass, armour
     * and block items are plain Items here. So a sword deals no extra damage, and beef, carrots or
     * glow berries cannot be eaten. Shears and flint and steel do nothing when used, neither
     * bucket places or scoops up fluid, and carrots, potatoes and glow berries place no crop or
     * vine as they do in the game.
     */
    public static final Item f_41852_ = item("air", 64), f_41865_ = block("fern"), f_41939_ = block("dandelion"),
            f_41940_ = block("poppy"), f_41941_ = block("blue_orchid"), f_41951_ = block("wither_rose"),
            f_41952_ = block("brown_mushroom"), f_41953_ = block("red_mushroom"), f_41982_ = block("cactus"),
            f_42029_ = block("vine"), f_42047_ = block("carved_pumpkin"), f_42141_ = block("end_stone_brick_wall"),
            f_42206_ = block("sunflower"), f_42207_ = block("lilac"), f_42398_ = item("stick", 64),
            f_42399_ = item("bowl", 64), f_42402_ = item("feather", 64), f_42403_ = item("gunpowder", 64),
            f_42407_ = armor("leather_helmet", 1, 55), f_42409_ = worn("flint_and_steel", 64),
            f_42411_ = item("bow", new BowItem(new Item.Properties().m_41503_(384))), f_42412_ = item("arrow", 64),
            f_42415_ = item("diamond", 64), f_42420_ = worn("wooden_sword", 59), f_42425_ = worn("stone_sword", 131),
            f_42428_ = worn("stone_axe", 131),
            f_42447_ = item("water_bucket", new BucketItem(new Item.Properties().m_41487_(1))),
            EMPTY_BUCKET = item("bucket", new BucketItem(new Item.Properties().m_41487_(16))),
            ITEM_FRAME = item("item_frame", 64),
            f_42452_ = item("snowball", new SnowballItem(new Item.Properties().m_41487_(16))), f_42453_ = item("oak_boat", 1), f_42454_ = item("leather", 64),
            f_42461_ = item("clay_ball", 64), f_42463_ = armor("leather_boots", 1, 65),
            f_42464_ = armor("chainmail_helmet", 2, 165), f_42468_ = armor("iron_helmet", 2, 165),
            f_42469_ = armor("iron_chestplate", 6, 240), f_42470_ = armor("iron_leggings", 5, 225),
            f_42471_ = armor("iron_boots", 2, 195), f_42484_ = item("flint", 64), f_42494_ = item("blue_dye", 64),
            f_42497_ = item("red_dye", 64), f_42499_ = item("bone_meal", 64), f_42500_ = item("bone", 64),
            f_42516_ = item("paper", 64), f_42517_ = item("book", 64), f_42524_ = item("clock", 64),
            f_42532_ = item("ink_sac", 64), f_42574_ = worn("shears", 238), f_42579_ = item("beef", 64),
            f_42584_ = item("ender_pearl", new EnderpearlItem(new Item.Properties().m_41487_(16))), f_42585_ = item("blaze_rod", 64), f_42613_ = item("fire_charge", 64),
            f_42616_ = item("emerald", 64), f_42618_ = block("flower_pot"), f_42619_ = item("carrot", 64),
            f_42620_ = item("potato", 64), f_42684_ = worn("carrot_on_a_stick", 25),
            f_42686_ = item("nether_star", 64), f_42715_ = item("nautilus_shell", 64),
            f_42717_ = item("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465))),
            f_42727_ = item("red_banner", 16), f_42740_ = item("shield", new HeldInUseItem(new Item.Properties().m_41503_(336), 72000)),
            f_42752_ = item("music_disc_pigstep", 1), f_42778_ = block("lantern"), f_42799_ = block("oak_sapling"),
            f_151013_ = block("flowering_azalea"), f_151056_ = item("glow_ink_sac", 64),
            f_151059_ = item("spyglass", new HeldInUseItem(new Item.Properties().m_41487_(1), 1200)), f_151079_ = item("glow_berries", 64);

    private static final Pattern NO_ITEM = Pattern.compile("(cave_|void_)?air|water|lava|(soul_)?fire|"
            + ".*wall_(torch|sign|hanging_sign|banner|head|skull|fan)|potted_.*|(attached_)?(pumpkin|melon)_stem|"
            + "(kelp|.*vines)_plant|.+_cauldron|.*candle_cake|.*_portal|.*_crop|carrots|potatoes|beetroots|wheat|cocoa|"
            + "redstone_wire|tripwire|moving_piston|piston_head|bubble_column|end_gateway|frosted_ice|"
            + "sweet_berry_bush|cave_vines|tall_seagrass|bamboo_sapling|powder_snow");

    static {
        for (Block block : BuiltInRegistries.f_256975_) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(block);
            // Each block item made here, like those from block(), is a plain BlockItem that stacks
            // to 64. In the game, beds and shulker boxes stack to 1 and signs to 16, and beds,
            // doors, signs and tall flowers such as the sunflower have item classes of their own.
            if (!BuiltInRegistries.f_257033_.m_7804_(id) && !NO_ITEM.matcher(id.m_135815_()).matches())
                BuiltInRegistries.f_257033_.register(id, new BlockItem(block, new Item.Properties()));
        }
    }

    /** The registered item with this id ("minecraft:bow", "marypoppins:carpet_bag"), or null. */
    public static Item byId(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : BuiltInRegistries.f_257033_.m_7745_(key);
    }

    private static Item item(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(ResourceLocation.fromNamespaceAndPath("minecraft", id), item);
    }

    private static Item item(String id, int stackSize) {
        return item(id, new Item(new Item.Properties().m_41487_(stackSize)));
    }

    /** An item that wears out after durability uses. */
    private static Item worn(String id, int durability) {
        return item(id, new Item(new Item.Properties().m_41503_(durability)));
    }

    private static Item armor(String id, int defense, int durability) {
        return item(id, new ArmorItem(defense, new Item.Properties().m_41503_(durability)));
    }

    private static Item block(String id) {
        Block block = BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.fromNamespaceAndPath("minecraft", id));
        if (block == null) throw new IllegalStateException("stand-in: Blocks has no minecraft:" + id + " for its item");
        return item(id, new BlockItem(block, new Item.Properties()));
    }
}
