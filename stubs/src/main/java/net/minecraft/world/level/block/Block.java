// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A kind of block: its shape kind, its properties with their defaults, and its block entity if any. */
public class Block {
    /** Shape kinds: a full cube; a smaller solid shape; no collision at all; a fluid. */
    public static final int FULL = 0, PARTIAL = 1, OPEN = 2, LIQUID = 3;
    public final int shape;
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Map<List<Object>, BlockState> states = new HashMap<>();
    private BiFunction<BlockPos, BlockState, BlockEntity> entity;

    public Block(int shape) {
        this.shape = shape;
    }

    /** Adds a property with its default value (properties are added in name order). */
    public <T extends Comparable<T>> Block with(Property<T> property, T def) {
        defaults.put(property, def);
        return this;
    }

    /** Gives the block a block entity, made when the block is set. */
    public Block entity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        entity = factory;
        return this;
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return state(defaults);
    }

    /** The one state with these values. */
    public BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(new ArrayList<>(values.values()), k -> new BlockState(this, new LinkedHashMap<>(values)));
    }

    /** newBlockEntity, or null */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return entity == null ? null : entity.apply(pos, state);
    }

    /** asItem */
    public Item m_5456_() {
        return Item.byBlock(this);
    }

    /** getDescriptionId, e.g. "block.minecraft.stone" */
    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "block." + id.m_135827_() + "." + id.m_135815_();
    }

    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
