/*
 * Lets the model view or change the companion's equipment using only items the companion already
 * holds. Any action other than equip lists the occupied slots 0 to 3 by index and name. Equip
 * validates both indices and checks the item with CompanionEquipmentManager.isValidForSlot, then
 * swaps the inventory item with the currently equipped one.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.CompanionEquipmentManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class LoadoutTool implements AITool {
    @Override public String name() { return "prepare_loadout"; }
    @Override public String description() { return "Inspect or equip real companion equipment from its persistent inventory; never creates missing gear."; }
    @Override public String schema() { return "{\"action\":\"inspect|equip\",\"slot\":number(optional),\"inventory_slot\":number(optional)}"; }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String argumentsJson) {
        String action = MoveToTool.str(argumentsJson, "action");
        // A missing or misspelled action falls through to the listing, so inspection acts as the
        // default.
        if(!"equip".equals(action)) {
            StringBuilder b = new StringBuilder("RESULT equipment=");
            // Only indices 0 to 3 are listed, so items in the hand slots 4 and 5 never appear in
            // this output.
            for(int i=0;i<4;i++) {
                EquipmentSlot s = slot(i);
                ItemStack stack = companion.m_6844_(s);
                if(!stack.m_41619_()) b.append(i).append(':').append(stack.m_41786_().getString()).append(';');
            }
            return b.toString();
        }
        Integer invSlot = num(argumentsJson, "inventory_slot"), equipSlot = num(argumentsJson, "slot");
        // Equipment indices 0..5 are accepted, and the inventory index must lie inside the
        // container size. A null or out-of-range value returns ERROR rather than FAILED.
        if(invSlot==null||equipSlot==null||invSlot<0||invSlot>=companion.getCompanionInventory().m_6643_()||equipSlot<0||equipSlot>5) return "ERROR invalid_slot";
        ItemStack candidate = companion.getCompanionInventory().m_8020_(invSlot);
        if(candidate.m_41619_()) return "FAILED empty_inventory_slot";
        EquipmentSlot target = slot(equipSlot);
        if(!isValidForSlot(candidate, target)) return "FAILED item_not_valid_for_equipment_slot";
        ItemStack existing = companion.m_6844_(target);
        // A copy is equipped and the old equipment (possibly empty) is written into the source
        // slot, so no item is duplicated or lost and a full inventory needs no free slot.
        companion.m_8061_(target, candidate.m_41777_());
        companion.getCompanionInventory().m_6836_(invSlot, existing);
        return "SUCCESS equipped=" + candidate.m_41786_().getString() + " slot=" + equipSlot;
    }

    private boolean isValidForSlot(ItemStack stack, EquipmentSlot s) {
        return CompanionEquipmentManager.isValidForSlot(stack, s);
    }

    /**
     * 0 head, 1 chest, 2 legs, 3 feet, 4 main hand, and any other value, including 5, maps to off
     * hand.
     */
    private EquipmentSlot slot(int i) { return switch(i) { case 0 -> EquipmentSlot.HEAD; case 1 -> EquipmentSlot.CHEST; case 2 -> EquipmentSlot.LEGS; case 3 -> EquipmentSlot.FEET; case 4 -> EquipmentSlot.MAINHAND; default -> EquipmentSlot.OFFHAND; }; }
    private Integer num(String json,String key) {
        return JsonArgs.integer(json, key);
    }
}
