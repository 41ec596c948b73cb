/*
 * Lists the non-empty slots of a block entity that implements Container at the given coordinates.
 * It uses the same index=itemInfo xCount lines as the inventory tools, with the position in the
 * header.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.ModpackKnowledge;
import com.eldetix.npcmind.security.WorldActionSecurity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class InspectContainerTool implements AITool{
@Override public String name(){return "inspect_container";}
@Override public String description(){return "Inspect a real container block at an absolute loaded position (chest, barrel, hopper, modded containers implementing Container).";}
@Override public String schema(){return "{"+"\"x\":number,\"y\":number,\"z\":number"+"}";}
/**
 * Checks run in a fixed order: missing coordinates, then WorldActionSecurity.canAccessContainer,
 * then the m_46749_ check, then the Container cast. A denied caller therefore gets the DENIED
 * reply before anything about the block is read. Any block entity implementing Container
 * qualifies, not only vanilla ones.
 */
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){Integer x=MoveToTool.num(a,"x"),y=MoveToTool.num(a,"y"),z=MoveToTool.num(a,"z");if(x==null||y==null||z==null)return "ERROR arguments require x,y,z";BlockPos pos=new BlockPos(x,y,z);if(!WorldActionSecurity.canAccessContainer(e,p,pos))return "DENIED container interaction requires both owner and companion within 8 blocks and permission to interact";if(!e.m_9236_().m_46749_(pos))return "ERROR target block is not loaded";if(!(e.m_9236_().m_7702_(pos) instanceof Container inv))return "ERROR no Container block entity at "+pos;StringBuilder b=new StringBuilder("REAL_CONTAINER ").append(pos).append('\n');for(int i=0;i<inv.m_6643_();i++){ItemStack s=inv.m_8020_(i);if(!s.m_41619_())b.append(i).append('=').append(ModpackKnowledge.itemInfo(s)).append(" x").append(s.m_41613_()).append('\n');}return b.toString();}}
