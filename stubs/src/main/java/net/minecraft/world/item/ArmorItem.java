// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

/** A piece of armour giving defense points while worn. */
public class ArmorItem extends Item {
    private final int defense;

    public ArmorItem(int defense, Properties properties) {
        super(properties);
        this.defense = defense;
    }

    /** getDefense */
    public int m_40404_() {
        return defense;
    }
}
