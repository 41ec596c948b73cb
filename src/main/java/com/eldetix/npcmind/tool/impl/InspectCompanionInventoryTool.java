/*
 * Dumps the companion's inventory container as one line per non-empty slot, in the form
 * index=itemInfo xCount, under a REAL_COMPANION_INVENTORY header. Indices are the container's own,
 * so gaps mark empty slots, and an empty inventory yields the header alone.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.ModpackKnowledge;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class InspectCompanionInventoryTool implements AITool{
@Override public String name(){return "inspect_companion_inventory";}
@Override public String description(){return "Read the companion's real persistent 36-slot inventory.";}
@Override public String schema(){return "{}";}
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){Container inv=e.getCompanionInventory();StringBuilder b=new StringBuilder("REAL_COMPANION_INVENTORY\n");for(int i=0;i<inv.m_6643_();i++){ItemStack s=inv.m_8020_(i);if(s.m_41619_())continue;b.append(i).append('=').append(ModpackKnowledge.itemInfo(s)).append(" x").append(s.m_41613_()).append('\n');}return b.toString();}}
