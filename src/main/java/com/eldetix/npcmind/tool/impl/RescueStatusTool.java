/*
 * Read-only tool that returns one key=value line for each of the companion's goal, permissions,
 * world memory, experiments and decisions. Each line comes from that component's summary, and the
 * arguments are ignored.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class RescueStatusTool implements AITool {
    public String name() { return "inspect_ai_state"; }
    public String description() { return "Inspect the companion's persistent goal, permissions, world memory, experiment verification and decision journal."; }
    public String schema() { return "{}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        // Only the first line lacks a leading newline, so the reply has five lines unless a
        // summary itself contains line breaks.
        return "GOAL=" + c.getGoal().summary()
                + "\nPERMISSIONS=" + c.getPermissions().summary()
                + "\nWORLD=" + c.getWorldMemory().summary()
                + "\nEXPERIMENTS=" + c.getExperiments().summary()
                + "\nDECISIONS=" + c.getDecisions().summary();
    }
}
