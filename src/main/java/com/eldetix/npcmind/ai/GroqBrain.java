/*
 * Forwards a companion chat request unchanged to AgentEngine.runAsync. It keeps no state of its
 * own and cannot be instantiated.
 */
package com.eldetix.npcmind.ai;

import com.eldetix.npcmind.agent.AgentEngine;
import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.server.level.ServerPlayer;

/**
 * Facade that delegates to the {@link AgentEngine} loop.
 */
public final class GroqBrain {
    private GroqBrain() {
    }

    public static void askAsync(CompanionEntity companion, ServerPlayer player, String message) {
        AgentEngine.runAsync(companion, player, message);
    }
}
