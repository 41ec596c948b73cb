/*
 * Sets the companion's follow flag, and when turning it on cancels the current TaskManager task so
 * that following replaces it.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class FollowOwnerTool implements AITool {
    public String name() { return "follow_owner"; }
    public String description() { return "Follow the player only when explicitly requested. Disabled by default; enabling cancels the previous navigation task."; }
    public String schema() { return "{\"enabled\":true|false}"; }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer owner, String args) {
        Boolean enabled = JsonArgs.bool(args, "enabled");
        // Fallback when enabled is not a readable boolean: any args text containing false turns
        // following off, and anything else, such as {}, turns it on.
        if (enabled == null) enabled = !args.contains("false");
        companion.setFollowEnabled(enabled);
        if (enabled) TaskManager.cancelCurrentTask(companion);
        return "RESULT follow_enabled=" + enabled;
    }
}
