/*
 * Reports the companion's current server-side task as a tool with no arguments, passing the text
 * from TaskManager.status back unchanged.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class TaskStatusTool implements AITool {
    @Override public String name() { return "task_status"; }
    @Override public String description() { return "Read the actual status of the companion's current server-side task."; }
    /**
     * An empty schema: any argument text is ignored.
     */
    @Override public String schema() { return "{}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer p, String a) { return TaskManager.status(c); }
}
