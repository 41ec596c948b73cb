/*
 * Describes the companion's equipment as MAIN and OFF lines from EquipmentAnalyzer.describe,
 * followed by its armour summary and, optionally, each non-empty inventory slot.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.EquipmentAnalyzer;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class InspectEquipmentTool implements AITool{
@Override public String name(){return "inspect_equipment";}
@Override public String description(){return "يفحص سلاح ودرع وأدوات المرافق الحقيقية، بما فيها العناصر من المودات الأخرى.";}
@Override public String schema(){return "{slot:'all|mainhand|offhand|armor|inventory'}";}
/**
 * The slot argument is not parsed. Main, off and armour are always written, and inventory slots
 * are added whenever the text inventory occurs anywhere in the arguments, so mainhand or armor
 * give the same output as all.
 */
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){StringBuilder b=new StringBuilder();b.append("MAIN=").append(EquipmentAnalyzer.describe(e.m_21205_())).append('\n');b.append("OFF=").append(EquipmentAnalyzer.describe(e.m_21206_())).append('\n');b.append(EquipmentAnalyzer.armorSummary(e));if(a.contains("inventory")){for(int i=0;i<e.getCompanionInventory().m_6643_();i++)if(!e.getCompanionInventory().m_8020_(i).m_41619_())b.append(i).append('=').append(EquipmentAnalyzer.describe(e.getCompanionInventory().m_8020_(i))).append('\n');}return b.toString();}
}
