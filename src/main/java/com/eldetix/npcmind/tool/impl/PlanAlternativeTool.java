/*
 * Passes a failed plan and its reason to AlternativePlanner.failed, so later planning can take
 * them into account.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.AlternativePlanner;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class PlanAlternativeTool implements AITool {
    public String name() { return "record_plan_failure"; }
    public String description() { return "Record why a real plan failed so the next planning pass can choose a different strategy."; }
    public String schema() { return "{\"plan\":\"text\",\"reason\":\"text\"}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        // Both fields go through MoveToTool.str, so an empty string counts as missing, but
        // whitespace-only text is still recorded.
        String plan=MoveToTool.str(a,"plan"), reason=MoveToTool.str(a,"reason");
        if(plan==null||reason==null) return "ERROR plan_and_reason_required";
        AlternativePlanner.failed(c,plan,reason);
        // The reply is fixed and says nothing about what AlternativePlanner did with the record.
        return "RESULT recorded_failure=true";
    }
}
