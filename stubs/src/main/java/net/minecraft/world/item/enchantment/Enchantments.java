// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

/**
 * Registers just these eight, without the rarity, equipment slots or maximum level that
 * Minecraft's enchantments carry.
 */
public class Enchantments {
    public static final Enchantment f_44965_ = register("protection", new Enchantment());
    public static final Enchantment f_44977_ = register("sharpness", new Enchantment((level, type) -> 1.0F + Math.max(0, level - 1) * 0.5F));
    public static final Enchantment SMITE = register("smite", new Enchantment((level, type) -> type == MobType.UNDEAD ? level * 2.5F : 0.0F));
    public static final Enchantment BANE_OF_ARTHROPODS = register("bane_of_arthropods", new Enchantment((level, type) -> type == MobType.ARTHROPOD ? level * 2.5F : 0.0F));
    public static final Enchantment KNOCKBACK = register("knockback", new Enchantment());
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", new Enchantment());
    public static final Enchantment SWEEPING_EDGE = register("sweeping", new Enchantment());
    public static final Enchantment UNBREAKING = register("unbreaking", new Enchantment());

    private static Enchantment register(String name, Enchantment enchantment) {
        return BuiltInRegistries.ENCHANTMENT.register(new ResourceLocation("minecraft", name), enchantment);
    }
}
