// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only eight of the game's attributes exist here, so attributes such as attack knockback, luck and
 * flying speed are missing.
 */
public class Attributes {
    private static final Map<String, Attribute> BY_NAME = new LinkedHashMap<>();

    public static final Attribute f_22276_ = register("generic.max_health", new RangedAttribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0));
    public static final Attribute f_22277_ = register("generic.follow_range", new RangedAttribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0));
    public static final Attribute f_22278_ = register("generic.knockback_resistance", new RangedAttribute("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0));
    public static final Attribute f_22279_ = register("generic.movement_speed", new RangedAttribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0));
    public static final Attribute f_22281_ = register("generic.attack_damage", new RangedAttribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0));
    public static final Attribute f_22283_ = register("generic.attack_speed", new RangedAttribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0));
    public static final Attribute f_22284_ = register("generic.armor", new RangedAttribute("attribute.name.generic.armor", 0.0, 0.0, 30.0));
    public static final Attribute f_22285_ = register("generic.armor_toughness", new RangedAttribute("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0));

    private static Attribute register(String name, Attribute attribute) {
        BY_NAME.put("minecraft:" + name, attribute);
        BuiltInRegistries.ATTRIBUTE.register(new ResourceLocation("minecraft", name), attribute);
        return attribute;
    }

    public static String nameOf(Attribute attribute) {
        for (Map.Entry<String, Attribute> e : BY_NAME.entrySet()) if (e.getValue() == attribute) return e.getKey();
        ResourceLocation id = BuiltInRegistries.ATTRIBUTE.m_7981_(attribute);
        return id == null ? attribute.getDescriptionId() : id.toString();
    }

    public static Attribute byName(String name) {
        Attribute a = BY_NAME.get(name);
        return a != null ? a : BuiltInRegistries.ATTRIBUTE.m_7745_(new ResourceLocation(name));
    }
}
