/*
 * Scores surface spots around a companion as possible base sites and reports the best one as a
 * RESULT text line. evaluate clamps the search radius and samples a grid of surface columns. It
 * scores each column by the 7×7 patch around it and records the winner in the companion's world
 * memory as base_candidate before returning.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class BaseSiteEvaluator {
    private BaseSiteEvaluator(){}
    public static String evaluate(CompanionEntity companion, int radius){
        if(!(companion.m_9236_() instanceof ServerLevel level))return"ERROR not_server";
        // Radius is clamped to 8..48, so 60 becomes 48 and 3 becomes 8. best starts at -1, so a
        // column must score above -1 to be picked.
        radius=Math.max(8,Math.min(48,radius));BlockPos origin=companion.m_20183_();String dim=level.m_46472_().m_135782_().toString();double best=-1;BlockPos bestPos=null;String reason="";
        // Columns are sampled every 4 blocks: radius 8 gives dx and dz in {-8,-4,0,4,8}, which is
        // 25 columns. Score = solid - 2×fluid - 0.25×villagers within 32 - 0.01×(|dx|+|dz|). For
        // example, solid 40, fluid 3 and 4 villagers at dx=8, dz=-4 gives 40-6-1-0.12 = 32.88. A
        // sampled position holding either of the two listed block types loses 100.
        for(int dx=-radius;dx<=radius;dx+=4)for(int dz=-radius;dz<=radius;dz+=4){BlockPos s=level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,new BlockPos(origin.m_123341_()+dx,0,origin.m_123343_()+dz));if(!level.m_8055_(s.m_7495_()).m_280296_())continue;int water=0,solid=0;for(int x=-3;x<=3;x++)for(int z=-3;z<=3;z++){BlockPos q=s.m_7918_(x,0,z);if(!level.m_6425_(q).m_76178_())water++;if(level.m_8055_(q.m_7495_()).m_280296_())solid++;}int villagers=level.m_6443_(Villager.class,new AABB(s).m_82400_(32),v->v.m_6084_()).size();double score=solid-water*2.0-villagers*.25-(Math.abs(dx)+Math.abs(dz))*.01;if(level.m_8055_(s).m_60713_(Blocks.f_49991_)||level.m_8055_(s).m_60713_(Blocks.f_50083_))score-=100;if(score>best){best=score;bestPos=s;reason="solid="+solid+",fluid="+water+",villagers="+villagers;}}
        // Reached when every column was skipped or none scored above -1.
        if(bestPos==null)return"RESULT found=false reason=no_real_site";
        companion.getWorldMemory().observe("base_candidate",dim,bestPos,"score="+best+" "+reason,level.m_46467_());return"RESULT found=true dimension="+dim+" position="+bestPos+" score="+best+" facts="+reason;
    }
}
