// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;
    private int tickTimer;

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0f, foodLevel);
    }

    public void eat(FoodProperties food) {
        eat(food.m_38744_(), food.m_38745_());
    }

    // One tick for the (player) entity that owns this food bar: exhaustion, regeneration, starvation.
    public void tick(LivingEntity owner) {
        Difficulty difficulty = owner.m_9236_().m_46791_();
        if (exhaustionLevel > 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0.0f) saturationLevel = Math.max(saturationLevel - 1.0f, 0.0f);
            else if (difficulty != Difficulty.PEACEFUL) foodLevel = Math.max(foodLevel - 1, 0);
        }
        boolean hurt = owner.m_21223_() > 0 && owner.m_21223_() < owner.m_21233_();
        // The naturalRegeneration game rule is not read, so healing can always run; Minecraft
        // skips both healing branches when that rule is off.
        if (saturationLevel > 0.0f && hurt && foodLevel >= 20) {
            if (++tickTimer >= 10) {
                float spent = Math.min(saturationLevel, 6.0f);
                owner.m_5634_(spent / 6.0f);
                addExhaustion(spent);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            if (++tickTimer >= 80) {
                owner.m_5634_(1.0f);
                addExhaustion(6.0f);
                tickTimer = 0;
            }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                float health = owner.m_21223_();
                if (health > 10.0f || difficulty == Difficulty.HARD || health > 1.0f && difficulty == Difficulty.NORMAL)
                    owner.m_6469_(owner.m_269291_().m_269064_(), 1.0f);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }

    public int m_38702_() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }

    public void addExhaustion(float amount) {
        exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0f);
    }
}
