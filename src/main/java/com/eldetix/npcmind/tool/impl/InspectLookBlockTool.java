/*
 * Ray traces from the owner up to a clamped distance and reports ModpackKnowledge.blockInfo for
 * the block state at the hit position. It returns no_block_hit=true when the trace hits no block.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.knowledge.ModpackKnowledge;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class InspectLookBlockTool implements AITool{
 @Override public String name(){return "inspect_look_block";} @Override public String description(){return "Read the exact block the owner is currently looking at using a real ray trace.";} @Override public String schema(){return "{"+"\"distance\":number"+"}";}
 @Override public String execute(CompanionEntity e,ServerPlayer p,String a){double d=distance(a);HitResult hit=p.m_19907_(d,0,false);if(hit.m_6662_()!=HitResult.Type.BLOCK)return "RESULT no_block_hit=true";BlockHitResult b=(BlockHitResult)hit;return "RESULT block="+ModpackKnowledge.blockInfo(p.m_284548_().m_8055_(b.m_82425_()))+" pos="+b.m_82425_();}
 /**
  * Uses the shared lenient number parser with a default of 6, then clamps to 1..32, so 100 gives
  * 32 and -5 gives 1.
  */
 private double distance(String j){int n=InspectNearbyEntitiesTool.number(j,"distance",6);return Math.max(1,Math.min(n,32));}
}
