/*
 * Scans a cube around the companion for blocks whose registry id matches a target and sorts the
 * hits nearest first. It reports up to a limit of positions, each with a hazard flag from
 * hazardNearby. When collect is true, it also starts up to four TaskManager.mine tasks on hits
 * with no hazard. Mine permission is required only for collecting, not for scanning.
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
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class SmartVeinMiningTool implements AITool {
    public String name() { return "smart_vein_mining"; }
    public String description() {
        return "Scan the real loaded area for a requested ore/block id, rank nearby deposits, detect lava/water hazards around targets, and optionally start bounded real mining tasks.";
    }
    public String schema() {
        return "{\"target\":\"minecraft:diamond_ore\",\"radius\":number(optional),\"max_results\":number(optional),\"collect\":boolean(optional)}";
    }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        // The permission check runs only when collect is true, so a plain scan works without mine
        // permission.
        if(JsonArgs.bool(a,"collect") == Boolean.TRUE && !c.getPermissions().allowed(ActionPermissions.Action.MINE)) return "DENIED permission=mine";
        String target=string(a,"target");
        if(target.isBlank()) return "FAILED target block id required";
        // Radius defaults to 8 and is clamped to 2..12. For example, 20 becomes 12, which is a
        // cube 25 blocks wide, or 15,625 positions.
        int radius=clamp(MoveToTool.num(a,"radius")==null?8:MoveToTool.num(a,"radius"),2,12);
        // max_results defaults to 12 and is clamped to 1..24. It limits only the hits reported and
        // mined, not the scan.
        int max=clamp(MoveToTool.num(a,"max_results")==null?12:MoveToTool.num(a,"max_results"),1,24);
        boolean collect=bool(a,"collect");
        List<BlockPos> hits=new ArrayList<>();
        BlockPos center=c.m_20183_();
        for(BlockPos pos: BlockPos.m_121940_(center.m_7918_(-radius,-radius,-radius), center.m_7918_(radius,radius,radius))) {
            // Positions that are not loaded are skipped, so the scan reads only blocks already in
            // memory.
            if(!c.m_9236_().m_46749_(pos)) continue;
            BlockState state=c.m_9236_().m_8055_(pos);
            String id=state.m_60734_().m_204297_().m_205785_().m_135782_().toString();
            // A block matches on its full registry id ignoring case, or on its path after the
            // colon. For example, target diamond_ore matches minecraft:diamond_ore.
            if(id.equalsIgnoreCase(target) || id.endsWith(":" + target.toLowerCase(Locale.ROOT))) hits.add(pos.m_7949_());
        }
        // Hits are sorted ascending by m_20275_ of each block's centre, so the reported list and
        // the mining attempts both start with the first entries of that order.
        hits.sort(Comparator.comparingDouble(hit -> c.m_20275_(hit.m_123341_()+0.5,hit.m_123342_()+0.5,hit.m_123343_()+0.5)));
        if(hits.isEmpty()) return "FAILED no loaded target blocks found target=" + target + " radius=" + radius;
        // found is min(max, hits), not the total number of matches. For example, 30 hits with max
        // 12 gives found=12.
        StringBuilder out=new StringBuilder("SUCCESS target=").append(target).append(" found=").append(Math.min(max,hits.size())).append(" positions=");
        int started=0;
        for(int i=0;i<hits.size() && i<max;i++) {
            BlockPos pos=hits.get(i); boolean hazard=hazardNearby(c,pos);
            out.append("[").append(pos.m_123341_()).append(',').append(pos.m_123342_()).append(',').append(pos.m_123343_())
               .append(" hazard=").append(hazard).append(']');
            // Only results starting with STARTED count toward the cap of four, so a refused task
            // leaves room for a later hit to be tried.
            if(collect && !hazard && started<4) { String result=TaskManager.mine(c,pos); if(result!=null && result.startsWith("STARTED")) started++; }
        }
        // When collect is set and nothing started, the whole report, SUCCESS text included, is
        // returned behind a PARTIAL prefix and without the trailing scan note.
        if(collect) { out.append(" started_safe_mining=").append(started).append("; hazards were not auto-mined"); if(started==0) return "PARTIAL " + out; }
        out.append("; scan uses real loaded blocks only");
        return out.toString();
    }
    /**
     * Checks the 3x3x3 cube around pos, pos included, and returns true at the first position
     * holding fluid f_76195_ or block f_50083_. A target touching either one only at a corner is
     * still flagged.
     */
    private static boolean hazardNearby(CompanionEntity c, BlockPos pos) {
        for(BlockPos n: BlockPos.m_121940_(pos.m_7918_(-1,-1,-1),pos.m_7918_(1,1,1))) {
            FluidState fluid=c.m_9236_().m_6425_(n);
            if(fluid.m_164512_(Fluids.f_76195_) || c.m_9236_().m_8055_(n).m_60713_(Blocks.f_50083_)) return true;
        }
        return false;
    }
    private static int clamp(int value,int min,int max){return Math.max(min,Math.min(max,value));}
    private static String string(String json,String key){ return JsonArgs.string(json,key); }
    /**
     * A null result from JsonArgs.bool counts as false.
     */
    private static boolean bool(String json, String key) { return Boolean.TRUE.equals(JsonArgs.bool(json, key)); }
}
