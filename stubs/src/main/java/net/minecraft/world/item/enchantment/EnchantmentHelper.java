// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

// levels are read from the stack's NBT "Enchantments" list of {id, lvl}
public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (stack.m_41619_() || tag == null) return out;
        // Reads only the "Enchantments" list, so an enchanted book's "StoredEnchantments" count
        // for nothing here, while Minecraft reads the stored list for books.
        ListTag list = tag.m_128437_("Enchantments", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment enchantment = id == null ? null : BuiltInRegistries.ENCHANTMENT.m_7745_(id);
            if (enchantment != null) out.put(enchantment, Math.max(0, Math.min(255, entry.m_128451_("lvl"))));
        }
        return out;
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return m_44831_(stack).getOrDefault(enchantment, 0);
    }

    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) if (e.getValue() > 0) bonus += e.getKey().getDamageBonus(e.getValue(), type);
        return bonus;
    }

    public static int m_44894_(LivingEntity entity) {
        return m_44843_(Enchantments.KNOCKBACK, entity.m_21205_());
    }

    public static int m_44914_(LivingEntity entity) {
        return m_44843_(Enchantments.FIRE_ASPECT, entity.m_21205_());
    }

    public static float m_44821_(LivingEntity entity) {
        int level = m_44843_(Enchantments.SWEEPING_EDGE, entity.m_21205_());
        return level > 0 ? 1.0F - 1.0F / (level + 1) : 0.0F;
    }
}
