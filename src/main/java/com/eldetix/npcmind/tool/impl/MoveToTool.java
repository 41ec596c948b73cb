/*
 * Moves the companion to a block position given as JSON x, y and z, and returns TaskManager.move's
 * result. It also holds the package-level argument helpers that other tools in this package call.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class MoveToTool implements AITool {
    public String name() { return "move_to"; }
    public String description() { return "Move the companion through real Minecraft navigation to an absolute block position."; }
    public String schema() { return "{\"x\":number,\"y\":number,\"z\":number}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        Integer x = num(a,"x"), y=num(a,"y"), z=num(a,"z");
        if(x==null||y==null||z==null) return "ERROR arguments require x,y,z";
        return TaskManager.move(c,new BlockPos(x,y,z));
    }
    /**
     * Callers treat a null result as a missing argument.
     */
    static Integer num(String json, String key) { return JsonArgs.integer(json, key); }
    /**
     * An empty string becomes null, so callers test one case for absent text; whitespace-only text
     * is not empty and passes through unchanged.
     */
    static String str(String json,String key){ var value=JsonArgs.string(json,key); return value.isEmpty()?null:value; }
}
