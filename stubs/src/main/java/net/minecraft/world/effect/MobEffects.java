// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final MobEffect REGENERATION = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB, MobEffect.Kind.REGENERATION));
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final MobEffect WATER_BREATHING = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final MobEffect HUNGER = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653, MobEffect.Kind.HUNGER));
    public static final MobEffect POISON = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x87A363, MobEffect.Kind.POISON));
    public static final MobEffect ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5, MobEffect.Kind.ABSORPTION));

    private static MobEffect register(String name, MobEffect effect) {
        effect.descriptionId = "effect.minecraft." + name;
        BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }

    /**
     * Neither this method nor byName exists in the host's class; they back the string Id that
     * MobEffectInstance saves and loads.
     */
    public static String nameOf(MobEffect effect) {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(effect);
        return id == null ? effect.m_19481_() : id.toString();
    }

    public static MobEffect byName(String name) {
        return name == null || name.isEmpty() ? null : BuiltInRegistries.MOB_EFFECT.m_7745_(new ResourceLocation(name));
    }
}
