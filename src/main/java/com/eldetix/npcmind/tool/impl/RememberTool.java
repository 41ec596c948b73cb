/*
 * Saves a fact text into MemoryStore for the calling player, with MEMORY_FACT prepended to it.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.memory.MemoryStore;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import net.minecraft.server.level.ServerPlayer;

public final class RememberTool implements AITool {
    public String name() { return "remember"; }
    public String description() { return "Store an explicit player-approved fact in persistent memory for future sessions."; }
    public String schema() { return "{\"fact\":\"text\"}"; }
    public String execute(CompanionEntity c, ServerPlayer p, String a) {
        // This tool checks isBlank rather than using MoveToTool.str, so facts made only of
        // whitespace are rejected too, with RESULT rather than ERROR.
        String fact=text(a); if(fact.isBlank()) return "RESULT remembered=false reason=empty_fact";
        // Memory is stored under the player p, not under the companion c.
        MemoryStore.add(p, "MEMORY_FACT: " + fact);
        return "RESULT remembered=true";
    }
    private String text(String json) { return JsonArgs.string(json,"fact"); }
}
