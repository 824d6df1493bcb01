/*
 * Registers six item types under the marypoppins namespace, each built inside a supplier so
 * construction waits until the deferred register runs. Each supplier creates a fresh
 * Item.Properties and passes it to the matching item class. The creative tab and MaryRoleService
 * reach these items only through the RegistryObject fields, whose get() works only after
 * registration has happened.
 */
package io.github.rennelix.marypoppins.common.registry;

import io.github.rennelix.marypoppins.common.item.AppointmentLetterItem;
import io.github.rennelix.marypoppins.common.item.CarpetBagItem;
import io.github.rennelix.marypoppins.common.item.EnchantedUmbrellaItem;
import io.github.rennelix.marypoppins.common.item.FirmWordItem;
import io.github.rennelix.marypoppins.common.item.MeasuringTapeItem;
import io.github.rennelix.marypoppins.common.item.SpoonfulOfSugarItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "marypoppins");
    public static final RegistryObject<Item> APPOINTMENT_LETTER = ITEMS.register("appointment_letter", () -> new AppointmentLetterItem(new Item.Properties().m_41487_(1)));
    /**
     * Every item gets the same first properties call with 1. Only this one (384) and
     * SPOONFUL_OF_SUGAR (64) chain a second call with a number.
     */
    public static final RegistryObject<Item> ENCHANTED_UMBRELLA = ITEMS.register("enchanted_umbrella", () -> new EnchantedUmbrellaItem(new Item.Properties().m_41487_(1).m_41503_(384)));
    public static final RegistryObject<Item> CARPET_BAG = ITEMS.register("carpet_bag", () -> new CarpetBagItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MEASURING_TAPE = ITEMS.register("measuring_tape", () -> new MeasuringTapeItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SPOONFUL_OF_SUGAR = ITEMS.register("spoonful_of_sugar", () -> new SpoonfulOfSugarItem(new Item.Properties().m_41487_(1).m_41503_(64)));
    public static final RegistryObject<Item> FIRM_WORD = ITEMS.register("firm_word", () -> new FirmWordItem(new Item.Properties().m_41487_(1)));

    /**
     * The private constructor keeps this a holder of static fields only.
     */
    private ModItems() {
    }
}
