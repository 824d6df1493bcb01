// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A display entity: shows something in place, with no size and no physics. */
public class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean hasPhysics() { return false; }

    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.f_41583_;

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        /** getSlot: slot 0 is the shown item */
        public SlotAccess m_141942_(int slot) {
            // Minecraft returns SlotAccess.NULL for other slots; this stub throws.
            if (slot != 0) throw new IllegalArgumentException("item display has only slot 0");
            return new SlotAccess() {
                public ItemStack m_142196_() { return item; }
                public boolean m_142104_(ItemStack stack) { item = stack; return true; }
            };
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.m_128365_("item", item.m_41739_(new CompoundTag()));
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            item = ItemStack.m_41712_(tag.m_128469_("item"));
        }
    }

    /** Keeps its block state in the saved form NbtUtils writes. */
    public static class BlockDisplay extends Display {
        private CompoundTag blockState = new CompoundTag();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public CompoundTag blockState() { return blockState; }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
            tag.m_128365_("block_state", blockState.m_6426_());
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
            blockState = tag.m_128469_("block_state").m_6426_();
        }
    }
}
