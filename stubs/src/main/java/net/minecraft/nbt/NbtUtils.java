// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.nbt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    /** writeBlockState: {Name:"minecraft:oak_stairs",Properties:{facing:"north",...}} */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        if (!state.m_61148_().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            // Enum values become their lower-case constant names here, not the property's
            // serialized name that the game writes.
            state.m_61148_().forEach((property, value) -> properties.m_128359_(property.m_61708_(),
                    value instanceof Enum<?> e ? e.name().toLowerCase() : String.valueOf(value)));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }
}
