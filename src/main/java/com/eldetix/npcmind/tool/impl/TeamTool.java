/*
 * Lets the AI set this companion's team id and role; each field is applied only when present, so
 * either can be changed alone, and the reply is the team state summary plus a member count.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.team.CompanionTeam;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class TeamTool implements AITool {
    @Override public String name() { return "manage_companion_team"; }
    @Override public String description() { return "Assign this real companion to a team and role; existing companions only, no phantom NPC creation."; }
    @Override public String schema() { return "{\"team_id\":\"text\",\"role\":\"text\"}"; }
    @Override public String execute(CompanionEntity requester, ServerPlayer player, String args) {
        String id = MoveToTool.str(args, "team_id"), role = MoveToTool.str(args, "role");
        // An absent key leaves the stored value untouched.
        if (id != null) requester.getTeamState().teamId(id);
        if (role != null) requester.getTeamState().role(role);
        // The count comes from CompanionTeam.members for the requester and is read after the
        // update.
        return "RESULT " + requester.getTeamState().summary() + " members=" + CompanionTeam.members(requester).size();
    }
}
