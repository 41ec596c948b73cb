/*
 * Gives addons their entry points into the companion system: a check that the mod is loaded, the
 * companion entity type, tool registration, the speech adapter, and queuing of agent work. The
 * submit methods check their input on the calling thread before anything reaches the asynchronous
 * engine. The companion must be non-null and its level must not be client-side. The player or
 * owner must be non-null and belong to the same server object. The request text must be non-null.
 * Any failed check throws at once.
 */
package com.eldetix.npcmind.api;

import com.eldetix.npcmind.agent.AgentEngine;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.CompanionSpeech;
import com.eldetix.npcmind.entity.ModEntities;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.ToolRegistry;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;

/** Integration surface for companion addons. */
public final class NPCMindAPI {
    public static final String API_VERSION = "1.0.0";

    private NPCMindAPI() {
    }

    public static boolean isLoaded() {
        // Asks the mod list for the id npcmind on each call; the answer is not cached.
        return ModList.get().isLoaded("npcmind");
    }

    public static EntityType<CompanionEntity> companionEntityType() {
        return ModEntities.COMPANION.get();
    }

    /** Registers an addon tool. */
    public static void registerTool(AITool tool) {
        ToolRegistry.registerExternal(Objects.requireNonNull(tool, "tool"));
    }

    /** Installs the host speech adapter. */
    public static void setSpeechAdapter(CompanionSpeech adapter) {
        CompanionEntity.setSpeechSink(adapter);
    }

    /**
     * Submits a player request to the asynchronous agent engine.
     */
    public static void submitTask(CompanionEntity companion, ServerPlayer player, String request) {
        requireServerSide(companion);
        Objects.requireNonNull(player, "player");
        // The servers are compared by reference, so the companion's level must report the very
        // server object the player holds.
        if (companion.m_9236_().m_7654_() != player.f_8924_) {
            throw new IllegalArgumentException("The player and companion must belong to the same Minecraft server.");
        }
        AgentEngine.runAsync(companion, player, Objects.requireNonNull(request, "request"));
    }

    public static void submitAutonomousCycle(
            CompanionEntity companion, ServerPlayer owner) {
        requireServerSide(companion);
        Objects.requireNonNull(owner, "owner");
        if (companion.m_9236_().m_7654_() != owner.f_8924_) {
            throw new IllegalArgumentException(
                    "The player and companion must belong to the same Minecraft server."
            );
        }
        AgentEngine.runAutonomousAsync(companion, owner);
    }

    public static boolean isBusy(UUID companionId) {
        return AgentEngine.isBusy(Objects.requireNonNull(companionId, "companionId"));
    }

    private static void requireServerSide(CompanionEntity companion) {
        Objects.requireNonNull(companion, "companion");

        // A level where m_5776_ is true is treated as client-side, and the task throws instead of
        // being queued.
        if (companion.m_9236_().m_5776_()) {
            throw new IllegalStateException(
                    "NPC Mind AI tasks must be submitted from the logical server."
            );
        }
    }
}
