// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

/** A creative inventory tab: a title, an icon and the items its generator lists. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder builder) {
        title = builder.title;
        icon = builder.icon;
        generator = builder.generator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** getDisplayItems: what the generator lists, in order */
    public List<ItemStack> m_261235_() {
        List<ItemStack> items = new ArrayList<>();
        // Fills a new list on every call, with permissions off; the game's tab returns the list
        // kept from its last content build, which is empty until that first build.
        generator.m_257865_(new ItemDisplayParameters(false), item -> items.add(new ItemStack(item)));
        return items;
    }

    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    public interface Output {
        /** accept */
        void m_246326_(Item item);
    }

    public interface DisplayItemsGenerator {
        /** accept */
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.m_237113_("");
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (parameters, output) -> {};

        /** title */
        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
