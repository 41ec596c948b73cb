/*
 * Reports Forge Energy through EnergyInspector, either for the block hit by a ray trace from the
 * owner or, by default, for the companion's m_21205_ stack.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.EnergyInspector;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class InspectEnergyTool implements AITool{
@Override public String name(){return "inspect_forge_energy";}
@Override public String description(){return "يفحص Forge Energy الحقيقية في عنصر أو في Block الذي ينظر إليه اللاعب.";}
@Override public String schema(){return "{target:'hand|look_block',distance:6}";}
/**
 * The mode is chosen by a plain substring test, so look_block anywhere in the arguments selects
 * the block path. The distance defaults to 6 and is clamped to 1..32, so 50 becomes 32.
 */
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){if(a.contains("look_block")){int d=InspectNearbyEntitiesTool.number(a,"distance",6);HitResult hit=p.m_19907_(Math.max(1,Math.min(d,32)),0,false);if(hit.m_6662_()!=HitResult.Type.BLOCK)return "RESULT no_block_hit=true";BlockHitResult b=(BlockHitResult)hit;return "RESULT block_pos="+b.m_82425_()+" "+EnergyInspector.block(p.m_284548_(),b.m_82425_());}return "RESULT item="+EnergyInspector.item(e.m_21205_());}
}
