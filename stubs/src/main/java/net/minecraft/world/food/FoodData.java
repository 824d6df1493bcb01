// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.food;

/** Food level 0..20 and saturation (never above the food level); only the hunger effect exhausts it. */
public class FoodData {
    /**
     * Nothing ticks this, so food never heals or starves here, unlike Minecraft.
     */
    public int foodLevel = 20;
    public float saturation = 5.0F;
    private float exhaustion;

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** Each 4 points of exhaustion take a point of saturation, or of food once saturation is gone. */
    public void addExhaustion(float amount) {
        for (exhaustion += amount; exhaustion >= 4; exhaustion -= 4) {
            if (saturation > 0) saturation = Math.max(saturation - 1, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    /** eat */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturation = Math.min(saturation + food * saturationModifier * 2.0F, foodLevel);
    }
}
