/*
 * Moves items between a companion's inventory and its equipment slots. autoEquip chooses the slot
 * from the kind of stack and compares EquipmentAnalyzer scores against what is already worn. It
 * then finds the stack's index with findStack and passes it to equipFromInventory. That method
 * checks isValidForSlot and swaps the two stacks.
 */
package com.eldetix.npcmind.entity;

import com.eldetix.npcmind.advanced.EquipmentAnalyzer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

public final class CompanionEquipmentManager {
    private CompanionEquipmentManager() {}

    /**
     * Returns false and changes nothing when slot is outside 0..m_6643_()-1 or the stack fails
     * isValidForSlot. Otherwise the inventory slot and the equipment slot trade contents, and the
     * inventory gets m_6596_().
     */
    public static boolean equipFromInventory(CompanionEntity companion, int slot, EquipmentSlot target) {
        if (slot < 0 || slot >= companion.getCompanionInventory().m_6643_()) return false;
        ItemStack stack = companion.getCompanionInventory().m_8020_(slot);
        if (!isValidForSlot(stack, target)) return false;
        ItemStack old = companion.m_6844_(target);
        // The old item takes over the source slot directly, so a full inventory needs no free slot
        // and nothing is lost.
        companion.getCompanionInventory().m_6836_(slot, old);
        companion.m_8061_(target, stack.m_41777_());
        companion.getCompanionInventory().m_6596_();
        return true;
    }

    public static boolean isValidForSlot(ItemStack stack, EquipmentSlot target) {
        if (stack == null || stack.m_41619_()) return false;
        // Armor slots accept only an ArmorItem whose m_40402_() is that same slot. OFFHAND takes
        // only a ShieldItem and MAINHAND only what EquipmentAnalyzer counts as a combat weapon.
        // Every other slot is refused.
        if (target.m_20743_() == EquipmentSlot.Type.ARMOR) return stack.m_41720_() instanceof ArmorItem a && a.m_40402_() == target;
        if (target == EquipmentSlot.OFFHAND) return stack.m_41720_() instanceof ShieldItem;
        if (target == EquipmentSlot.MAINHAND) return EquipmentAnalyzer.isCombatWeapon(stack);
        return false;
    }

    public static boolean autoEquip(CompanionEntity companion, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof ArmorItem a) {
            EquipmentSlot slot = a.m_40402_();
            ItemStack current = companion.m_6844_(slot);
            double incoming = EquipmentAnalyzer.armorScore(stack, slot);
            double old = EquipmentAnalyzer.armorScore(current, slot);
            // The comparison is strict, so armor that scores equal to the worn piece stays in the
            // inventory.
            if (incoming > old) {
                int index = findStack(companion, stack);
                return index >= 0 && equipFromInventory(companion, index, slot);
            }
            return false;
        }
        if (stack.m_41720_() instanceof ShieldItem) {
            ItemStack current = companion.m_6844_(EquipmentSlot.OFFHAND);
            // autoEquip never replaces an occupied offhand; a shield goes in only when m_41619_()
            // holds for the current item.
            if (current.m_41619_()) {
                int index = findStack(companion, stack);
                return index >= 0 && equipFromInventory(companion, index, EquipmentSlot.OFFHAND);
            }
            return false;
        }
        if (EquipmentAnalyzer.isCombatWeapon(stack)) {
            ItemStack current = companion.m_6844_(EquipmentSlot.MAINHAND);
            double incoming = EquipmentAnalyzer.combatScore(stack, false);
            double old = EquipmentAnalyzer.combatScore(current, false);
            // When the main hand passes m_41619_(), any combat weapon is equipped whatever the
            // scores are.
            if (current.m_41619_() || incoming > old) {
                int index = findStack(companion, stack);
                return index >= 0 && equipFromInventory(companion, index, EquipmentSlot.MAINHAND);
            }
        }
        return false;
    }

    private static int findStack(CompanionEntity companion, ItemStack wanted) {
        // Each slot is checked for identity first, then with ItemStack.m_150942_. The lowest
        // matching index wins, and -1 means no match.
        for (int i = 0; i < companion.getCompanionInventory().m_6643_(); i++) {
            if (companion.getCompanionInventory().m_8020_(i) == wanted) return i;
            if (ItemStack.m_150942_(companion.getCompanionInventory().m_8020_(i), wanted)) return i;
        }
        return -1;
    }
}
