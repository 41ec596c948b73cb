// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

public class Enchantment {
    private final BiFunction<Integer, MobType, Float> damageBonus;

    public Enchantment(BiFunction<Integer, MobType, Float> damageBonus) {
        this.damageBonus = damageBonus;
    }

    public Enchantment() {
        this((level, type) -> 0.0F);
    }

    // extra melee damage at this level against the given kind of mob
    public float getDamageBonus(int level, MobType type) {
        return damageBonus.apply(level, type);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.m_7981_(this);
        return id == null ? "enchantment" : id.toString();
    }
}
