/*
 * Reads the enabled flag and either switches BodyguardController on or off for this companion or,
 * with no flag, reports its current setting.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.advanced.BodyguardController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class BodyguardTool implements AITool {
    @Override public String name() { return "bodyguard_mode"; }
    @Override public String description() { return "Enable or disable real owner protection and rescue behavior."; }
    @Override public String schema() { return "{\"enabled\":true}"; }
    @Override public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        Boolean enabled = bool(args);
        // When JsonArgs.bool yields null this is a read-only query, and BodyguardController.set is
        // never called.
        if(enabled == null) return "RESULT enabled=" + BodyguardController.enabled(c);
        BodyguardController.set(c, enabled);
        return "RESULT enabled=" + enabled;
    }
    private Boolean bool(String json) {
        return JsonArgs.bool(json, "enabled");
    }
}
