/*
 * Mines one block at a coordinate given as JSON x, y and z. It parses the three integers with
 * MoveToTool's shared helper, checks the companion's mine permission, and returns whatever
 * TaskManager.mine reports for that position.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class MineBlockTool implements AITool {
    public String name() { return "mine_block"; }
    public String description() { return "Mine a real loaded block at an absolute position, dropping its real Minecraft loot. The companion will navigate to it if necessary."; }
    public String schema() { return "{\"x\":number,\"y\":number,\"z\":number}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        Integer x = MoveToTool.num(a,"x"), y=MoveToTool.num(a,"y"), z=MoveToTool.num(a,"z");
        // Arguments are checked before permission, so a call missing a coordinate gets ERROR even
        // when mining is denied.
        if(x==null||y==null||z==null) return "ERROR arguments require x,y,z";
        if(!c.getPermissions().allowed(ActionPermissions.Action.MINE)) return "DENIED permission=mine";
        return TaskManager.mine(c,new BlockPos(x,y,z));
    }
}
