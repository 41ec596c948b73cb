package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.agent.InternalToolExecutor;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * High-level resource gathering without coordinates. The LLM gives a resource KEYWORD
 * (e.g. "wood", "stone", "dirt", "sand", "coal") and a target COUNT; wood keywords go
 * to gather_wood, everything else to gather_block. Without a keyword it tries wood,
 * then stone.
 */
public final class GatherResourcesTool implements AITool {
    public String name() { return "gather_resources"; }
    public String description() {
        return "Autonomously go gather resources with NO coordinates. Give a resource keyword "
             + "(wood, stone, dirt, sand, coal, iron...) and an amount, or omit it to gather "
             + "a default starter batch (wood then stone). The companion walks to nearby "
             + "matching blocks and mines them.";
    }
    public String schema() { return "{\"resource\":\"keyword(optional)\",\"count\":number}"; }

    @Override
    public String execute(CompanionEntity c, ServerPlayer owner, String args) {
        if (!c.getPermissions().allowed(ActionPermissions.Action.MINE)) return "DENIED permission=mine";
        String res = JsonArgs.string(args, "resource");
        Integer cn = JsonArgs.integer(args, "count");
        // Count defaults to 8 and is clamped to 1..32 before it is passed on to the lower tools.
        int count = cn == null ? 8 : Math.max(1, Math.min(32, cn));

        // No resource given → gather a default starter batch.
        if (res == null || res.isBlank()) {
            // The running task is cancelled once here, before the wood attempt and the stone
            // fallback.
            TaskManager.cancelCurrentTask(c);
            // Start with wood, fall back to stone.
            String first = invoke(c, owner, "gather_wood", "{\"count\":" + count + "}");
            if (first != null && first.startsWith("STARTED")) return "STARTED gather_resources plan=wood queued_from=" + first;
            String sec = invoke(c, owner, "gather_block", "{\"block\":\"stone\",\"count\":" + count + "}");
            if (sec != null && sec.startsWith("STARTED")) return "STARTED gather_resources plan=stone queued_from=" + sec;
            // Both raw results are reported so the cause of each failure is visible.
            return "FAILED nothing_to_gather_nearby wood=" + first + " stone=" + sec;
        }

        // Specific resource keyword — route to the right scanner.
        res = res.toLowerCase(Locale.ROOT).trim();
        // The Arabic keyword is matched as well as the English ones for wood.
        if (res.contains("wood") || res.contains("log") || res.contains("خشب")) {
            return prefix(invoke(c, owner, "gather_wood", "{\"count\":" + count + "}"), "wood");
        }
        // The keyword is put into the JSON text without escaping, so a quote inside it changes the
        // arguments gathered.
        return prefix(invoke(c, owner, "gather_block", "{\"block\":\"" + res + "\",\"count\":" + count + "}"), res);
    }

    private static String invoke(CompanionEntity c, ServerPlayer owner, String tool, String args) {
        // Each nested call gets a fresh random id with an internal prefix.
        return InternalToolExecutor
                .invoke(c, owner, tool, args, "internal-" + UUID.randomUUID()).result();
    }

    private static String prefix(String result, String what) {
        if (result == null) return "FAILED null_result resource=" + what;
        // Only STARTED results are wrapped; failures and denials pass through unchanged.
        if (result.startsWith("STARTED")) return "STARTED gather_resources resource=" + what + " via=" + result;
        return result;
    }
}
