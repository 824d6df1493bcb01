/*
 * Declares one creative-mode tab under the marypoppins namespace through a deferred register, so
 * the tab is only built when that register runs its suppliers. The icon and the contents list read
 * ModItems registry objects inside lambdas, which defers each get() until the tab is actually
 * shown or filled, after items exist.
 */
package io.github.rennelix.marypoppins.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "marypoppins");
    public static final RegistryObject<CreativeModeTab> MARY_POPPINS = TABS.register("mary_poppins",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("creativetab.marypoppins.mary_poppins"))
                    .m_257737_(() -> ModItems.ENCHANTED_UMBRELLA.get().m_7968_())
                    .m_257501_((params, output) -> {
                        // Entries appear in the tab in the order they are added here: the
                        // appointment letter first, then the five tools that giveMissingEquipment
                        // hands out.
                        output.m_246326_(ModItems.APPOINTMENT_LETTER.get());
                        output.m_246326_(ModItems.ENCHANTED_UMBRELLA.get());
                        output.m_246326_(ModItems.CARPET_BAG.get());
                        output.m_246326_(ModItems.MEASURING_TAPE.get());
                        output.m_246326_(ModItems.SPOONFUL_OF_SUGAR.get());
                        output.m_246326_(ModItems.FIRM_WORD.get());
                    }).m_257652_());

    private ModCreativeTabs() {
    }
}
