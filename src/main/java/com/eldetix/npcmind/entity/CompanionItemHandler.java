/*
 * Decides where a stack handed to a companion goes. accept tries the armor slot first, then the
 * offhand for shields, then the main hand for weapons. It uses each only when the incoming item
 * outscores the current one or fills an empty offhand. Anything else goes into the inventory
 * through InventoryOps, and stored food may start eating. The returned stack is what the giver
 * should get back.
 */
package com.eldetix.npcmind.entity;

import com.eldetix.npcmind.advanced.EquipmentAnalyzer;
import com.eldetix.npcmind.crafting.InventoryOps;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;

/** Central item-acceptance logic for items handed to a companion. */
public final class CompanionItemHandler {

    private CompanionItemHandler() {}

    /** Accepts an entire stack if possible. Returns the stack that should be returned to the player. */
    public static ItemStack accept(CompanionEntity companion, ItemStack incoming, Player source, boolean announce) {
        if (incoming == null || incoming.m_41619_()) return ItemStack.f_41583_;
        ItemStack stack = incoming.m_41777_();
        EquipmentSlot armorSlot = armorSlot(stack);
        if (armorSlot != null) {
            ItemStack current = companion.m_6844_(armorSlot);
            if (EquipmentAnalyzer.armorScore(stack, armorSlot) > EquipmentAnalyzer.armorScore(current, armorSlot)) {
                // If the worn piece cannot fit in the inventory, the whole stack is returned and
                // nothing is swapped. Because this check runs before any add, the current armor is
                // never dropped.
                if (!current.m_41619_() && !InventoryOps.canAdd(companion.getCompanionInventory(), current))
                    return stack;
                if (!current.m_41619_()) InventoryOps.add(companion.getCompanionInventory(), current.m_41777_());
                // Only one item is split off with m_41620_(1). The rest of stack is returned, or
                // ItemStack.f_41583_ when m_41619_() then holds.
                companion.m_8061_(armorSlot, stack.m_41620_(1));
                companion.getCompanionInventory().m_6596_();
                return stack.m_41619_() ? ItemStack.f_41583_ : stack;
            }
        }
        if (stack.m_41720_() instanceof ShieldItem) {
            ItemStack current = companion.m_6844_(EquipmentSlot.OFFHAND);
            // When the offhand is occupied, a shield falls through to the weapon check and then to
            // the inventory.
            if (current.m_41619_()) { companion.m_8061_(EquipmentSlot.OFFHAND, stack.m_41620_(1)); companion.getCompanionInventory().m_6596_(); return stack.m_41619_() ? ItemStack.f_41583_ : stack; }
        }
        if (isWeapon(stack)) {
            ItemStack current = companion.m_6844_(EquipmentSlot.MAINHAND);
            if (EquipmentAnalyzer.combatScore(stack, false) > EquipmentAnalyzer.combatScore(current, false)) {
                if (!current.m_41619_() && !InventoryOps.canAdd(companion.getCompanionInventory(), current))
                    return stack;
                if (!current.m_41619_()) InventoryOps.add(companion.getCompanionInventory(), current.m_41777_());
                companion.m_8061_(EquipmentSlot.MAINHAND, stack.m_41620_(1));
                companion.getCompanionInventory().m_6596_();
                return stack.m_41619_() ? ItemStack.f_41583_ : stack;
            }
        }
        boolean incomingFood = stack.m_41614_();
        ItemStack remainder = InventoryOps.addAndReturnRemainder(companion.getCompanionInventory(), stack);
        companion.getCompanionInventory().m_6596_();
        // Eating is tried only for food that at least partly entered the inventory, judged by the
        // remainder's m_41613_() being below stack's, and only while m_6117_() is false.
        if (incomingFood && remainder.m_41613_() < stack.m_41613_() && !companion.m_6117_()) {
            // Urgent when m_21223_() is more than 1 below m_21233_(). For example, 18.5 against 20
            // gives 18.5 < 19, so it is urgent; 19.5 is not.
            boolean urgent = companion.m_21223_() < companion.m_21233_() - 1.0f;
            // When startEating returns false and announce is set, the companion says a fixed line.
            if (!companion.startEating(urgent) && announce) companion.say("شبعان وصحتي زينة، خليتها بالشنطة للوقت المناسب.");
        }
        return remainder;
    }

    public static boolean isFood(ItemStack stack) { return stack != null && !stack.m_41619_() && stack.m_41614_(); }
    public static EquipmentSlot armorSlot(ItemStack stack) { return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof ArmorItem a ? a.m_40402_() : null; }
    public static boolean isWeapon(ItemStack stack) { return stack != null && !stack.m_41619_() && EquipmentAnalyzer.isCombatWeapon(stack); }
}
