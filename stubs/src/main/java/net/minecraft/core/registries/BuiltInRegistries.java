// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The game's registries; the vanilla tables fill them in their static initialisers. */
public class BuiltInRegistries {
    /**
     * Only these seven registries exist here; the game holds many more.
     */
    private static final Map<ResourceKey<?>, MappedRegistry<?>> ALL = new HashMap<>();
    /** ITEM */
    public static final MappedRegistry<Item> f_257033_ = make(Registries.key("item"));
    /** BLOCK */
    public static final MappedRegistry<Block> f_256975_ = make(Registries.key("block"));
    /** ENTITY_TYPE */
    public static final MappedRegistry<EntityType<?>> f_256780_ = make(Registries.key("entity_type"));
    /** PAINTING_VARIANT */
    public static final MappedRegistry<PaintingVariant> f_257051_ = make(Registries.f_256836_);
    /** MOB_EFFECT */
    public static final MappedRegistry<MobEffect> f_256974_ = make(Registries.key("mob_effect"));
    /** MENU */
    public static final MappedRegistry<MenuType<?>> f_256818_ = make(Registries.key("menu"));
    /** CREATIVE_MODE_TAB */
    public static final MappedRegistry<CreativeModeTab> f_279662_ = make(Registries.f_279569_);

    static {
        // the vanilla tables register their entries once the registries exist
        net.minecraft.world.entity.EntityType.bootstrap();
        net.minecraft.world.entity.decoration.PaintingVariants.bootstrap();
        net.minecraft.world.effect.MobEffects.bootstrap();
    }

    private static <T> MappedRegistry<T> make(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        ALL.put(key, registry);
        return registry;
    }

    /** The registry with this key; throws when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        MappedRegistry<?> registry = ALL.get(key);
        if (registry == null) throw new IllegalArgumentException("stand-in: no registry " + key);
        return (MappedRegistry<T>) registry;
    }
}
