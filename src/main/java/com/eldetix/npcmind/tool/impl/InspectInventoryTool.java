/*
 * Dumps the owner's m_150109_ container as index=itemInfo xCount lines under a REAL_INVENTORY
 * header, skipping empty slots; the arguments are ignored.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.ModpackKnowledge;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class InspectInventoryTool implements AITool{
@Override public String name(){return "inspect_inventory";}
@Override public String description(){return "Read the owner's real inventory from the live server.";}
@Override public String schema(){return "{}";}
/**
 * Slot indices come straight from the container, so gaps in the list mark empty slots.
 */
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){StringBuilder b=new StringBuilder("REAL_INVENTORY\n");for(int i=0;i<p.m_150109_().m_6643_();i++){ItemStack s=p.m_150109_().m_8020_(i);if(s.m_41619_())continue;b.append(i).append('=').append(ModpackKnowledge.itemInfo(s)).append(" x").append(s.m_41613_()).append('\n');}return b.toString();}}
