/*
 * Sends the companion toward a block coordinate through TaskManager.move, the same call MoveToTool
 * makes. It differs only in its error text and its own copy of the integer parser.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class SmartNavigateTool implements AITool {
    public String name() { return "smart_navigate"; }
    public String description() { return "Navigate to a real loaded-world coordinate using vanilla Pathfinder navigation, rejecting unloaded or immediately hazardous targets."; }
    public String schema() { return "{\"x\":number,\"y\":number,\"z\":number}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        Integer x=num(a,"x"), y=num(a,"y"), z=num(a,"z");
        // This method only checks that all three coordinates are present, so any rejection of
        // unloaded or hazardous targets comes from TaskManager.move.
        if(x==null||y==null||z==null) return "ERROR coordinates_required";
        return TaskManager.move(c,new BlockPos(x,y,z));
    }
    private Integer num(String json,String name){ return JsonArgs.integer(json,name); }
}
