/*
 * Switches the companion's ExplorationController on or off, or only reports whether it is active.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.ExplorationController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class ExploreTool implements AITool {
    public String name() { return "explore_mode"; }
    public String description() { return "Enable or disable real exploration; the controller selects nearby unvisited loaded-world chunks and navigates to them."; }
    public String schema() { return "{\"enabled\":true}"; }
    /**
     * If enabled is absent or cannot be read as a boolean, nothing changes and the controller's
     * current state is reported; otherwise the value is set and echoed back.
     */
    public String execute(CompanionEntity c, ServerPlayer o, String args) { Boolean enabled = bool(args); if (enabled == null) return "RESULT enabled=" + ExplorationController.active(c); ExplorationController.set(c, enabled); return "RESULT enabled=" + enabled; }
    private Boolean bool(String a){ return JsonArgs.bool(a, "enabled"); }
}
