/*
 * Runs a registered tool for a companion and player and returns a Result instead of throwing. The
 * checks run in order: both actors are present, the tool is found in ToolRegistry, the arguments
 * pass ToolContract, and the recent-failure block allows the call. Only then is the call audited
 * and executed. The outcome is classified by its text prefix and recorded in AgentMemory, which
 * drives later blocking.
 */
package com.eldetix.npcmind.agent;

import com.eldetix.npcmind.NPCMind;
import com.eldetix.npcmind.debug.AuditLog;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.ToolContract;
import com.eldetix.npcmind.tool.ToolRegistry;

import net.minecraft.server.level.ServerPlayer;

public final class InternalToolExecutor {
    public static AgentToolRuntime.Result invoke(CompanionEntity companion, ServerPlayer player, String toolName,
                                                 String argumentsJson, String actionId) {
        if (companion == null || player == null) return new AgentToolRuntime.Result(toolName, actionId, false, false, "DENIED missing_actor");
        AITool tool = ToolRegistry.get(toolName);
        if (tool == null) return new AgentToolRuntime.Result(toolName, actionId, false, false, "FAILED unknown_tool=" + toolName);
        // Null arguments are validated as "{}". None of the early rejections up to this point
        // records a failure.
        ToolContract.Validation validation = ToolContract.validate(tool, argumentsJson == null ? "{}" : argumentsJson);
        if (!validation.ok()) return new AgentToolRuntime.Result(toolName, actionId, false, false, "FAILED invalid_arguments " + validation.reason());
        // Failure counts and the audit use this normalised text, so raw strings that normalise
        // alike share one count.
        String normalisedArguments = validation.normalized().toString();
        // Arguments whose first failure was followed by the limit of repeated failures (a success
        // or 30 quiet seconds resets the count) are blocked instead of run again.
        if (AgentMemory.failures(companion.m_20148_(), tool.name(), normalisedArguments) > AgentToolRuntime.MAX_REPEATED_FAILURES)
            return new AgentToolRuntime.Result(tool.name(), actionId, false, true, "DENIED repeated_failure tool=" + tool.name());
        AuditLog.tool(companion.m_20148_(), actionId, "EXEC", tool.name(), normalisedArguments, "internal");
        try {
            String result = tool.execute(companion, player, normalisedArguments);
            // A null result becomes a TOOL_ERROR string, which the prefix check below then counts
            // as a failure.
            if (result == null) result = "TOOL_ERROR null_result";
            boolean failed = result.startsWith("FAILED") || result.startsWith("ERROR")
                || result.startsWith("DENIED") || result.startsWith("TIMEOUT") || result.startsWith("TOOL_ERROR");
            if (failed) AgentMemory.failure(companion.m_20148_(), tool.name(), normalisedArguments);
            else AgentMemory.success(companion.m_20148_(), tool.name(), normalisedArguments);
            AgentMemory.add(companion.m_20148_(), failed ? "internal_tool_failure" : "internal_tool_success", tool.name() + " => " + result);
            // accepted stays true even for a result with a failure prefix. It is false only on an
            // early rejection or a thrown error.
            return new AgentToolRuntime.Result(tool.name(), actionId, true, false, result);
        } catch (Throwable throwable) {
            NPCMind.LOG.error("[NPCMind][InternalToolExecutor] {} failed", tool.name(), throwable);
            // A thrown error counts as a failure, just as a prefixed result does, but no event is
            // added to the memory log.
            AgentMemory.failure(companion.m_20148_(), tool.name(), normalisedArguments);
            return new AgentToolRuntime.Result(tool.name(), actionId, false, false, "TOOL_ERROR " + throwable.getClass().getSimpleName());
        }
    }
    private InternalToolExecutor() {}
}
