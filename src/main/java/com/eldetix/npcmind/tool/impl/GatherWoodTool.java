/*
 * Collects positions of blocks in the BlockTags.f_13106_ tag around the companion, orders them
 * nearest first and queues up to a capped number of TaskManager.mine jobs, returning one status
 * line. The companion's current task is cancelled only once at least one candidate is found, so an
 * empty scan leaves it untouched, but a scan whose first mine call fails still ends with no task
 * running.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;

public final class GatherWoodTool implements AITool{
@Override public String name(){return "gather_wood";}
@Override public String description(){return "Find nearby real loaded tree logs and mine several of them with verified block-state results.";}
@Override public String schema(){return "{"+"\"count\":number(optional)"+"}";}
@Override public String execute(CompanionEntity e,ServerPlayer p,String a){
 if(!e.getPermissions().allowed(ActionPermissions.Action.MINE))return "DENIED permission=mine";
 // A missing count gives 8 and any other value is clamped to 1..8, so 20 becomes 8 and 0 becomes
 // 1. The scan box is 41 by 17 by 41, but columns with |dx|+|dz| above 24 are skipped; for example
 // dx=20, dz=5 sums to 25 and is never checked.
 if(!(e.m_9236_() instanceof ServerLevel level))return "ERROR not_server"; int max=JsonArgs.integer(a,"count")==null?8:Math.max(1,Math.min(8,JsonArgs.integer(a,"count"))); List<BlockPos> logs=new ArrayList<>(); BlockPos base=e.m_20183_(); for(int dx=-20;dx<=20;dx++)for(int dy=-8;dy<=8;dy++)for(int dz=-20;dz<=20;dz++){if(Math.abs(dx)+Math.abs(dz)>24)continue; BlockPos q=base.m_7918_(dx,dy,dz); if(level.m_46805_(q)&&level.m_8055_(q).m_204336_(BlockTags.f_13106_))logs.add(q.m_7949_());}
 // stop queueing at the first log that could not be started
 logs.sort(Comparator.comparingDouble(q->e.m_20275_(q.m_123341_()+.5,q.m_123342_()+.5,q.m_123343_()+.5))); if(logs.isEmpty())return "FAILED no_loaded_logs_nearby"; TaskManager.cancelCurrentTask(e); int queued=0; for(BlockPos q:logs){String r=TaskManager.mine(e,q); if(!r.startsWith("STARTED"))break; queued++; if(queued>=max)break;} return queued>0?("STARTED gather_wood queued="+queued):"FAILED could_not_queue_logs";
}}
