/*
 * Read-only tool that returns the companion's permission summary prefixed with RESULT. It ignores
 * both its arguments and the player, so the action field in its schema has no effect.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;

import net.minecraft.server.level.ServerPlayer;

public final class PermissionTool implements AITool {
    public String name() { return "inspect_permissions"; }
    public String description() { return "Read the companion's explicit safety permissions. Permission changes are owner-only via /aic permission set."; }
    public String schema() { return "{\"action\":\"status\"}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        return "RESULT permissions=" + c.getPermissions().summary();
    }
}
