// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with values for its properties; one shared instance per combination, so == compares. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** Only Block makes states (see Block.state). */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** is */
    public boolean m_60713_(Block b) {
        return block == b;
    }

    /** isAir */
    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> p) {
        return values.containsKey(p);
    }

    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() {
        return java.util.Collections.unmodifiableMap(values);
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(p, v);
        return block.state(next);
    }

    /** isFaceSturdy: whether that face is a full face another block can stand on or hang from */
    public boolean m_60783_(Level level, BlockPos pos, Direction face) {
        // Any face of a full-cube block counts and no face of another block does; the game checks
        // that face's own shape.
        return block.shape == Block.FULL;
    }

    /** Forge isBed */
    public boolean isBed(Level level, BlockPos pos, Player sleeper) {
        return BuiltInRegistries.f_256975_.m_7981_(block).m_135815_().endsWith("_bed");
    }

    /** Reads NbtUtils.writeBlockState's form back; unknown names give air, unknown values keep the default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState fromTag(CompoundTag tag) {
        BlockState s = Blocks.f_50016_.m_49966_(); // (also fills the block registry)
        Block b = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Name")));
        if (b != null) s = b.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (Property p : s.values.keySet()) {
            Comparable v = p.byName(props.m_128461_(p.m_61708_()));
            if (v != null) s = s.m_61124_(p, v);
        }
        return s;
    }

    public String toString() {
        StringBuilder b = new StringBuilder(BuiltInRegistries.f_256975_.m_7981_(block).toString());
        values.forEach((p, v) -> b.append(b.indexOf("[") < 0 ? "[" : ",").append(p.m_61708_()).append('=').append(Property.nameOf(v)));
        return values.isEmpty() ? b.toString() : b.append(']').toString();
    }
}
