/*
 * Holds the fixed set of authored storybook journeys as StorybookJourneySpec values and hands the
 * whole list out through all(). Each spec pairs a name string and an archetype with three blocks
 * and exactly three goals. SIGNAL and TRAVERSE entries use visit goals that name only a block,
 * while DELIVERY entries use deliver goals that also name an item. The StorybookJourneySpec
 * constructor decides which of the three blocks StorybookJourneyDefinition reads as floor, accent
 * and trim. The list is built once, when the class initialises, so every caller sees the same
 * specs in the same order.
 */
package io.github.rennelix.marypoppins.common.painting.journey.storybook;

import java.util.List;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Authored journey specs for the storybook paintings.
 */
public final class StorybookJourneyCatalog {
    /**
     * Twenty-four entries: eight SIGNAL, nine DELIVERY and seven TRAVERSE, with distinct name
     * strings. The archetype picks the scene layout: TRAVERSE gets a raised route and the others
     * get ground pads, and only DELIVERY adds supply stations. Goal lists stay at three because
     * StorybookJourneyDefinition looks up goal positions by index in three-element offset arrays,
     * so a fourth goal would index past them. Goal ids must differ within one spec because
     * completion is checked by id against a set. An id may recur across specs, as sea_lantern does
     * in alban, pool and sea.
     */
    private static final List<StorybookJourneySpec> JOURNEYS = List.of(
            new StorybookJourneySpec("alban", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_152559_, Blocks.f_50297_, Blocks.f_152497_,
                    List.of(StorybookJourneySpec.Goal.visit("amethyst_block", Blocks.f_152490_),
                            StorybookJourneySpec.Goal.visit("sea_lantern", Blocks.f_50386_),
                            StorybookJourneySpec.Goal.visit("lapis_block", Blocks.f_50060_))),
            new StorybookJourneySpec("aztec", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50471_, Blocks.f_152510_, Blocks.f_50225_,
                    List.of(StorybookJourneySpec.Goal.visit("chiseled_stone_bricks", Blocks.f_50225_),
                            StorybookJourneySpec.Goal.visit("cut_copper", Blocks.f_152510_),
                            StorybookJourneySpec.Goal.visit("gold_block", Blocks.f_50074_))),
            new StorybookJourneySpec("aztec2", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_152544_, Blocks.f_50223_, Blocks.f_152510_,
                    List.of(StorybookJourneySpec.Goal.deliver("vine", Items.f_42029_, Blocks.f_50225_),
                            StorybookJourneySpec.Goal.deliver("glow_berries", Items.f_151079_, Blocks.f_50079_),
                            StorybookJourneySpec.Goal.deliver("flowering_azalea", Items.f_151013_, Blocks.f_152549_))),
            new StorybookJourneySpec("bomb", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50387_, Blocks.f_152504_, Blocks.f_50261_,
                    List.of(StorybookJourneySpec.Goal.visit("copper_block", Blocks.f_152504_),
                            StorybookJourneySpec.Goal.visit("redstone_lamp", Blocks.f_50261_),
                            StorybookJourneySpec.Goal.visit("target", Blocks.f_50716_))),
            new StorybookJourneySpec("burning_skull", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_50734_, Blocks.f_50197_, Blocks.f_50450_,
                    List.of(StorybookJourneySpec.Goal.visit("gold_block", Blocks.f_50074_),
                            StorybookJourneySpec.Goal.visit("orange_terracotta", Blocks.f_50288_),
                            StorybookJourneySpec.Goal.visit("redstone_block", Blocks.f_50330_))),
            new StorybookJourneySpec("bust", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50472_, Blocks.f_50299_, Blocks.f_50076_,
                    List.of(StorybookJourneySpec.Goal.visit("chiseled_quartz_block", Blocks.f_50282_),
                            StorybookJourneySpec.Goal.visit("bookshelf", Blocks.f_50078_),
                            StorybookJourneySpec.Goal.visit("note_block", Blocks.f_50065_))),
            new StorybookJourneySpec("courbet", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_50440_, Blocks.f_50222_, Blocks.f_50705_,
                    List.of(StorybookJourneySpec.Goal.deliver("poppy", Items.f_41940_, Blocks.f_50291_),
                            StorybookJourneySpec.Goal.deliver("blue_orchid", Items.f_41941_, Blocks.f_50290_),
                            StorybookJourneySpec.Goal.deliver("lilac", Items.f_42207_, Blocks.f_50289_))),
            new StorybookJourneySpec("creebet", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_152544_, Blocks.f_50079_, Blocks.f_50292_,
                    List.of(StorybookJourneySpec.Goal.visit("moss_block", Blocks.f_152544_),
                            StorybookJourneySpec.Goal.visit("mossy_stone_bricks", Blocks.f_50223_),
                            StorybookJourneySpec.Goal.visit("lime_concrete", Blocks.f_50495_))),
            new StorybookJourneySpec("donkey_kong", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_50222_, Blocks.f_50705_, Blocks.f_50075_,
                    List.of(StorybookJourneySpec.Goal.visit("oak_log", Blocks.f_49999_),
                            StorybookJourneySpec.Goal.visit("iron_block", Blocks.f_50075_),
                            StorybookJourneySpec.Goal.visit("red_concrete", Blocks.f_50504_))),
            new StorybookJourneySpec("fighters", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_50470_, Blocks.f_50301_, Blocks.f_50298_,
                    List.of(StorybookJourneySpec.Goal.visit("red_concrete", Blocks.f_50504_),
                            StorybookJourneySpec.Goal.visit("white_concrete", Blocks.f_50542_),
                            StorybookJourneySpec.Goal.visit("blue_concrete", Blocks.f_50501_))),
            new StorybookJourneySpec("graham", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_50741_, Blocks.f_50106_, Blocks.f_50076_,
                    List.of(StorybookJourneySpec.Goal.deliver("clock", Items.f_42524_, Blocks.f_50078_),
                            StorybookJourneySpec.Goal.deliver("book", Items.f_42517_, Blocks.f_50624_),
                            StorybookJourneySpec.Goal.deliver("flower_pot", Items.f_42618_, Blocks.f_50076_))),
            new StorybookJourneySpec("kebab", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_50352_, Blocks.f_50042_, Blocks.f_50471_,
                    List.of(StorybookJourneySpec.Goal.deliver("lantern", Items.f_42778_, Blocks.f_50288_),
                            StorybookJourneySpec.Goal.deliver("flower_pot", Items.f_42618_, Blocks.f_50291_),
                            StorybookJourneySpec.Goal.deliver("leather", Items.f_42454_, Blocks.f_50301_))),
            new StorybookJourneySpec("match", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50745_, Blocks.f_50108_, Blocks.f_50074_,
                    List.of(StorybookJourneySpec.Goal.visit("jack_o_lantern", Blocks.f_50144_),
                            StorybookJourneySpec.Goal.visit("redstone_lamp", Blocks.f_50261_),
                            StorybookJourneySpec.Goal.visit("bell", Blocks.f_50680_))),
            new StorybookJourneySpec("pigscene", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_50195_, Blocks.f_50181_, Blocks.f_50180_,
                    List.of(StorybookJourneySpec.Goal.deliver("red_mushroom", Items.f_41953_, Blocks.f_50301_),
                            StorybookJourneySpec.Goal.deliver("brown_mushroom", Items.f_41952_, Blocks.f_50299_),
                            StorybookJourneySpec.Goal.deliver("bowl", Items.f_42399_, Blocks.f_50705_))),
            new StorybookJourneySpec("plant", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_152544_, Blocks.f_50213_, Blocks.f_50333_,
                    List.of(StorybookJourneySpec.Goal.deliver("fern", Items.f_41865_, Blocks.f_152544_),
                            StorybookJourneySpec.Goal.deliver("cactus", Items.f_41982_, Blocks.f_49992_),
                            StorybookJourneySpec.Goal.deliver("oak_sapling", Items.f_42799_, Blocks.f_152549_))),
            new StorybookJourneySpec("pointer", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_50440_, Blocks.f_50222_, Blocks.f_50291_,
                    List.of(StorybookJourneySpec.Goal.visit("cobblestone", Blocks.f_50652_),
                            StorybookJourneySpec.Goal.visit("yellow_concrete", Blocks.f_50494_),
                            StorybookJourneySpec.Goal.visit("lodestone", Blocks.f_50729_))),
            new StorybookJourneySpec("pool", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50377_, Blocks.f_50290_, Blocks.f_50333_,
                    List.of(StorybookJourneySpec.Goal.visit("prismarine", Blocks.f_50377_),
                            StorybookJourneySpec.Goal.visit("sea_lantern", Blocks.f_50386_),
                            StorybookJourneySpec.Goal.visit("sponge", Blocks.f_50056_))),
            new StorybookJourneySpec("sea", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_50379_, Blocks.f_50058_, Blocks.f_50386_,
                    List.of(StorybookJourneySpec.Goal.visit("prismarine_bricks", Blocks.f_50378_),
                            StorybookJourneySpec.Goal.visit("sea_lantern", Blocks.f_50386_),
                            StorybookJourneySpec.Goal.visit("blue_concrete", Blocks.f_50501_))),
            new StorybookJourneySpec("skeleton", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_152497_, Blocks.f_50453_, Blocks.f_152559_,
                    List.of(StorybookJourneySpec.Goal.deliver("bone", Items.f_42500_, Blocks.f_50453_),
                            StorybookJourneySpec.Goal.deliver("flint", Items.f_42484_, Blocks.f_49994_),
                            StorybookJourneySpec.Goal.deliver("nautilus_shell", Items.f_42715_, Blocks.f_152497_))),
            new StorybookJourneySpec("skull_and_roses", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_50223_, Blocks.f_50224_, Blocks.f_50301_,
                    List.of(StorybookJourneySpec.Goal.deliver("wither_rose", Items.f_41951_, Blocks.f_50136_),
                            StorybookJourneySpec.Goal.deliver("bone", Items.f_42500_, Blocks.f_50453_),
                            StorybookJourneySpec.Goal.deliver("red_dye", Items.f_42497_, Blocks.f_50108_))),
            new StorybookJourneySpec("sunset", StorybookJourneySpec.Archetype.DELIVERY, Blocks.f_50440_, Blocks.f_50288_, Blocks.f_50745_,
                    List.of(StorybookJourneySpec.Goal.deliver("oak_sapling", Items.f_42799_, Blocks.f_152549_),
                            StorybookJourneySpec.Goal.deliver("glow_berries", Items.f_151079_, Blocks.f_220859_),
                            StorybookJourneySpec.Goal.deliver("sunflower", Items.f_42206_, Blocks.f_50291_))),
            new StorybookJourneySpec("void", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50080_, Blocks.f_50210_, Blocks.f_50443_,
                    List.of(StorybookJourneySpec.Goal.visit("obsidian", Blocks.f_50080_),
                            StorybookJourneySpec.Goal.visit("crying_obsidian", Blocks.f_50723_),
                            StorybookJourneySpec.Goal.visit("end_stone_bricks", Blocks.f_50443_))),
            new StorybookJourneySpec("wanderer", StorybookJourneySpec.Archetype.TRAVERSE, Blocks.f_50127_, Blocks.f_50097_, Blocks.f_50741_,
                    List.of(StorybookJourneySpec.Goal.visit("packed_ice", Blocks.f_50354_),
                            StorybookJourneySpec.Goal.visit("light_blue_concrete", Blocks.f_50545_),
                            StorybookJourneySpec.Goal.visit("lantern", Blocks.f_50681_))),
            new StorybookJourneySpec("wither", StorybookJourneySpec.Archetype.SIGNAL, Blocks.f_50471_, Blocks.f_50063_, Blocks.f_50135_,
                    List.of(StorybookJourneySpec.Goal.visit("chiseled_sandstone", Blocks.f_50063_),
                            StorybookJourneySpec.Goal.visit("soul_sand", Blocks.f_50135_),
                            StorybookJourneySpec.Goal.visit("quartz_block", Blocks.f_50333_))));

    /**
     * The order is declaration order, alphabetical by name string here, so iterating the result
     * gives the same sequence on every call. Every call hands back the one list built at class
     * initialisation.
     */
    public static List<StorybookJourneySpec> all() {
        // The list is the shared instance, not a copy. Because it came from List.of, a caller's
        // attempt to add, remove or replace an entry throws UnsupportedOperationException instead
        // of changing the catalog for everyone. List.of also rejects null elements when the list
        // is built.
        return JOURNEYS;
    }

    /**
     * The constructor is private and empty, so the class cannot be instantiated and only serves
     * its static list.
     */
    private StorybookJourneyCatalog() {
    }
}
