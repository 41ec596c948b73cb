/*
 * Entry point for running a tool for a companion. It forwards to InternalToolExecutor and supplies
 * a random UUID action id when the caller gives none.
 */
package com.eldetix.npcmind.agent;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class AgentToolRuntime {
    /**
     * InternalToolExecutor blocks a call when the count in AgentMemory is above this value, so the
     * next attempt after three recent failures is denied.
     */
    static final int MAX_REPEATED_FAILURES = 2;

    public record Result(String tool, String actionId, boolean accepted, boolean blocked, String result) {}

    public static Result invoke(CompanionEntity companion, ServerPlayer player, String toolName, String argumentsJson) {
        return invoke(companion, player, toolName, argumentsJson, UUID.randomUUID().toString());
    }

    public static Result invoke(CompanionEntity companion, ServerPlayer player, String toolName,
                                String argumentsJson, String actionId) {
        return InternalToolExecutor.invoke(companion, player, toolName, argumentsJson, actionId);
    }

    private AgentToolRuntime() {}
}
