// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

/** A bucket (empty or filled). */
public class BucketItem extends Item {
    public BucketItem(Properties properties) {
        super(properties);
    }
}
