// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

/** An entity kind: vanilla id, size in blocks and how to create one (null when it cannot be summoned). */
public class EntityType<T extends Entity> {
    /**
     * Only these fourteen types are registered here, while the host registers every vanilla type.
     * Any other id finds no type in this stub, so it cannot be created or loaded.
     */
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F);
    /** BLOCK_DISPLAY */
    public static final EntityType<Display.BlockDisplay> f_268573_ = register("block_display", Display.BlockDisplay::new, 0, 0);
    public static final EntityType<Boat> BOAT = register("boat", Boat::new, 1.375F, 0.5625F);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6F, 1.7F);
    /** ITEM_DISPLAY */
    public static final EntityType<Display.ItemDisplay> f_268643_ = register("item_display", Display.ItemDisplay::new, 0, 0);
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", ThrownEnderpearl::new, 0.25F, 0.25F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new, 0.5F, 0.5F);
    /** PAINTING */
    public static final EntityType<Painting> f_20506_ = register("painting", Painting::new, 0.5F, 0.5F);
    /** PIG */
    public static final EntityType<Pig> f_20510_ = register("pig", Pig::new, 0.9F, 0.9F);
    public static final EntityType<Snowball> SNOWBALL = register("snowball", Snowball::new, 0.25F, 0.25F);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F);

    public final ResourceLocation id;
    public final float width, height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
        return BuiltInRegistries.f_256780_.register(id, new EntityType<>(id, factory, width, height));
    }

    /** Forces the table into the registry (called by BuiltInRegistries). */
    public static void bootstrap() {
    }

    /** create: a new entity of this type in the level (not added to it), or null */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** An entity read back from a tag written by Entity.saveWithId. */
    public static Optional<Entity> loadEntity(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("id")));
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity != null) entity.m_20258_(tag);
        return Optional.ofNullable(entity);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
