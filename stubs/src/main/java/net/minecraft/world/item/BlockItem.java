// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** An item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }

    @Override
    public String m_5524_() {
        return super.m_5524_().replaceFirst("item", "block");
    }
}
