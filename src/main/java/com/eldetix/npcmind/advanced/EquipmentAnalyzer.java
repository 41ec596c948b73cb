/*
 * Stateless helpers that rate item stacks for equipment choices. describe builds a space-separated
 * key=value line, and armorSummary repeats it for four armor slots. isCombatWeapon classifies a
 * stack, while combatScore and armorScore rank stacks with fixed weights. An empty or unsuitable
 * stack scores -1.
 */
package com.eldetix.npcmind.advanced;

import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;

public final class EquipmentAnalyzer {
    private EquipmentAnalyzer() {
    }

    public static String describe(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "empty";
        }
        String id = stack.m_41720_().m_204114_().m_205785_().m_135782_().toString();
        StringBuilder b = new StringBuilder();
        b.append(id).append(" name=").append(stack.m_41786_().getString());
        b.append(" count=").append(stack.m_41613_());
        b.append(" damage=").append(stack.m_41773_()).append('/').append(stack.m_41776_());
        b.append(" enchants=").append(EnchantmentHelper.m_44831_(stack).size());
        b.append(" sharpness=").append(EnchantmentHelper.m_44843_(Enchantments.f_44977_, stack));
        b.append(" energy=").append(EnergyInspector.item(stack));
        if (stack.m_41720_() instanceof ArmorItem a) {
            b.append(" armor=").append(a.m_40404_());
        }
        if (stack.m_41720_() instanceof ShieldItem) {
            b.append(" shield=true");
        }
        if (stack.m_41720_() instanceof SwordItem) {
            b.append(" sword=true");
        }
        if (stack.m_41720_() instanceof DiggerItem) {
            b.append(" digger=true");
        }
        if (stack.m_41720_() instanceof ProjectileWeaponItem) {
            b.append(" projectile=true");
        }
        if (stack.m_41614_()) {
            // The food value is appended only when getFoodProperties, called with no entity,
            // returns non-null.
            FoodProperties food = stack.getFoodProperties(null);
            b.append(" edible=true");
            if (food != null) {
                b.append(" food=").append(food.m_38744_());
            }
        }
        return b.toString();
    }

    /**
     * Order matters: swords and projectile weapons are always weapons; diggers, shields and armor
     * never are, even with attack modifiers. Anything else counts only if a MAINHAND f_22281_
     * modifier has a positive amount.
     */
    public static boolean isCombatWeapon(ItemStack s) {
        if (s == null || s.m_41619_()) {
            return false;
        }
        Item i = s.m_41720_();
        if (i instanceof SwordItem || i instanceof ProjectileWeaponItem) {
            return true;
        }
        if (i instanceof DiggerItem || i instanceof ShieldItem || i instanceof ArmorItem) {
            return false;
        }
        for (AttributeModifier mod : s.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
            if (mod.m_22218_() > 0.0D) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: an undamaged, unenchanted sword with no modifiers or energy scores 10 + 3 = 13; a
     * projectile weapon adds 12 when ranged and 4 otherwise.
     */
    public static double combatScore(ItemStack s, boolean ranged) {
        if (s == null || s.m_41619_()) {
            return -1.0D;
        }
        double score = 0.0D;
        if (s.m_41720_() instanceof SwordItem) {
            score += 10.0D;
        }
        if (s.m_41720_() instanceof ProjectileWeaponItem) {
            score += ranged ? 12.0D : 4.0D;
        }
        if (s.m_41720_() instanceof ShieldItem) {
            score += 5.0D;
        }
        // The wear term falls linearly, so half-worn gives 1.5; items with no max damage skip it
        // to avoid dividing by zero.
        if (s.m_41776_() > 0) {
            score += 3.0D * (1.0D - (double) s.m_41773_() / s.m_41776_());
        }
        score += EnchantmentHelper.m_44843_(Enchantments.f_44977_, s) * 2.0D;
        score += EnchantmentHelper.m_44843_(Enchantments.f_44965_, s) * 0.5D;
        // Only f_22281_ (×1.5) and f_22283_ (×0.15) count, with negative amounts clamped to 0.
        for (Map.Entry<Attribute, AttributeModifier> entry : s.m_41638_(EquipmentSlot.MAINHAND).entries()) {
            Attribute attribute = entry.getKey();
            double amount = entry.getValue().m_22218_();
            if (attribute == Attributes.f_22281_) {
                score += Math.max(0.0D, amount) * 1.5D;
            }
            if (attribute == Attributes.f_22283_) {
                score += Math.max(0.0D, amount) * 0.15D;
            }
        }
        IEnergyStorage energy = s.getCapability(ForgeCapabilities.ENERGY).orElse(null);
        if (energy != null) {
            // The max is floored at 1 to avoid dividing by zero, and the bonus is capped at 5.
            score += Math.min(5.0D, (double) energy.getEnergyStored() / Math.max(1, energy.getMaxEnergyStored()) * 5.0D);
        }
        return score;
    }

    /**
     * Example: m_40404_ 6, m_40405_ 2, no modifiers or enchantments, undamaged gives 12 + 2 + 2 =
     * 16; a non-armor item or one for another slot gives -1.
     */
    public static double armorScore(ItemStack s, EquipmentSlot slot) {
        if (s == null || s.m_41619_()) {
            return -1.0D;
        }
        if (!(s.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) {
            return -1.0D;
        }
        double score = armor.m_40404_() * 2.0D + armor.m_40405_();
        for (Map.Entry<Attribute, AttributeModifier> e : s.m_41638_(slot).entries()) {
            if (e.getKey() == Attributes.f_22284_ || e.getKey() == Attributes.f_22285_) {
                score += Math.max(0.0D, e.getValue().m_22218_());
            }
        }
        score += EnchantmentHelper.m_44843_(Enchantments.f_44965_, s) * 1.5D;
        if (s.m_41776_() > 0) {
            score += 2.0D * (1.0D - (double) s.m_41773_() / s.m_41776_());
        }
        return score;
    }

    public static String armorSummary(LivingEntity e) {
        StringBuilder b = new StringBuilder();
        // The fixed HEAD, CHEST, LEGS, FEET order yields four newline-ended lines labelled by
        // m_20751_.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack s = e.m_6844_(slot);
            b.append(slot.m_20751_()).append('=').append(describe(s)).append('\n');
        }
        return b.toString();
    }
}
