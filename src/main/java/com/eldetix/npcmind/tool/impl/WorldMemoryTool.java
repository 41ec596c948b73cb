/*
 * Exposes the companion's persistent world memory as a tool that takes no arguments and returns
 * the memory summary prefixed with RESULT.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class WorldMemoryTool implements AITool {
    @Override public String name() { return "inspect_world_memory"; }
    @Override public String description() { return "Read persistent observations, visited chunks, verified successes and failures learned only from the real world."; }
    @Override public String schema() { return "{}"; }
    /**
     * Ignores args and player, and makes no permission check before reading the summary.
     */
    @Override public String execute(CompanionEntity companion, ServerPlayer player, String args) { return "RESULT " + companion.getWorldMemory().summary(); }
}
