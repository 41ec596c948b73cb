/*
 * Builds a plain-text combat report for the companion: current and maximum health,
 * EquipmentAnalyzer descriptions of the main-hand and off-hand items, and its armor summary.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.EquipmentAnalyzer;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class CombatStatusTool implements AITool {
    @Override public String name() { return "combat_status"; }
    @Override public String description() { return "يعطي حالة القتال والتجهيز والخبرة المتراكمة للمرافق."; }
    @Override public String schema() { return "{}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        // Fields are separated by newlines, and armor= is followed by its own newline so the
        // multi-line summary starts on a fresh line.
        return "health="+c.m_21223_()+"/"+c.m_21233_()
                +"\nmain="+EquipmentAnalyzer.describe(c.m_21205_())
                +"\noff="+EquipmentAnalyzer.describe(c.m_21206_())
                +"\narmor=\n"+EquipmentAnalyzer.armorSummary(c);
    }
}
