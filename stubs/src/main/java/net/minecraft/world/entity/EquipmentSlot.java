// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

/** Hands and armour slots; index is the slot's place within its kind (armour: feet 0 .. head 3). */
public enum EquipmentSlot {
    MAINHAND(false, 0), OFFHAND(false, 1), FEET(true, 0), LEGS(true, 1), CHEST(true, 2), HEAD(true, 3);

    public final boolean armor;
    public final int index;

    EquipmentSlot(boolean armor, int index) {
        this.armor = armor;
        this.index = index;
    }
}
