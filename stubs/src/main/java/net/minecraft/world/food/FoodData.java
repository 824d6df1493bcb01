// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.food;

/** Food level 0..20 and saturation (never above the food level); hunger over time is not rebuilt. */
public class FoodData {
    public int foodLevel = 20;
    public float saturation = 5.0F;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** eat */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturation = Math.min(saturation + food * saturationModifier * 2.0F, foodLevel);
    }
}
