/*
 * Returns one RESULT line that joins the summaries of the companion's autonomy mode, goal, world
 * memory, ResourceLedger inventory snapshot, decisions and team state.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class DailyReportTool implements AITool {
    @Override
    public String name() {
        return "daily_report";
    }

    @Override
    public String description() {
        return "Generate a factual report from real world observations, goals, decisions, inventory and maintenance data.";
    }

    @Override
    public String schema() {
        return "{}";
    }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String arguments) {
        return "RESULT report={mode:" + companion.getAutonomy().mode()
                + ",goal:" + companion.getGoal().summary()
                + ",world:" + companion.getWorldMemory().summary()
                + ",inventory:" + ResourceLedger.snapshot(companion)
                + ",decisions:" + companion.getDecisions().summary()
                + ",team:" + companion.getTeamState().summary() + "}";
    }
}
