/*
 * Runs one fixed routine action per companion, choosing a tool by autonomy mode and calling it
 * directly through InternalToolExecutor. A cooldown keyed by companion UUID gates each attempt,
 * and it is set before the action runs, so a failed attempt waits too. The boolean result tells
 * AutonomyController whether useful work happened; when it is true, the controller skips its
 * reasoning cycle for that tick.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.agent.InternalToolExecutor;
import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class AutonomyActionRouter {
    /**
     * Holds the game time before which each companion may not act again. A missing entry means it
     * may act now, because the default used is Long.MIN_VALUE.
     */
    private static final Map<UUID, Long> NEXT_ALLOWED =
            new ConcurrentHashMap<>();

    /**
     * 100 game ticks between attempts, which is five seconds at 20 ticks per second.
     */
    private static final long COOLDOWN = 100L;

    private AutonomyActionRouter() {
    }

    public static boolean tick(
            CompanionEntity companion,
            ServerPlayer owner
    ) {
        if (companion == null
                || owner == null
                || companion.m_9236_().m_5776_()
                || !companion.getAutonomy().routine()) {
            return false;
        }

        long now = owner.m_284548_().m_46467_();
        UUID id = companion.m_20148_();

        if (now < NEXT_ALLOWED.getOrDefault(id, Long.MIN_VALUE)) {
            return false;
        }

        // The stamp is set before any action, so an unavailable or failing tool still waits. With
        // now at 1000, the next attempt is allowed at 1100.
        NEXT_ALLOWED.put(id, now + COOLDOWN);

        // Eating wins only when food is 8 or lower and an item was actually started; otherwise the
        // mode action runs.
        if (companion.getFoodLevel() <= 8
                && companion.startEatingFromInventory()) {
            companion.getAutonomy().routineDone("eat_food", now);
            return true;
        }

        String tool;
        String arguments;

        switch (companion.getAutonomy().mode()) {
            case MINER -> {
                tool = "gather_resources";
                arguments =
                        "{\"resource\":\"stone\",\"count\":8}";
            }
            case FARMER -> {
                tool = "farm_area";
                arguments =
                        "{\"radius\":6,\"replant\":true}";
            }
            case ENGINEER -> {
                // Gathers wood while the inventory holds fewer than 16 oak logs, otherwise only
                // inspects the inventory.
                tool = ResourceLedger.count(companion, "minecraft:oak_log") < 16
                        ? "gather_resources"
                        : "inspect_companion_inventory";

                arguments = tool.equals("gather_resources")
                        ? "{\"resource\":\"wood\",\"count\":8}"
                        : "{}";
            }
            case FOLLOW -> {
                tool = "follow_owner";
                arguments = "{\"enabled\":true}";
            }
            // BODYGUARD, EXPLORER and IDLE have no routine tool here. They report no work while
            // keeping the cooldown, which leaves the turn to the controller's reasoning.
            default -> {
                return false;
            }
        }

        String correlation = "autonomy-" + UUID.randomUUID();
        var execution =
                InternalToolExecutor.invoke(
                        companion,
                        owner,
                        tool,
                        arguments,
                        correlation
                );

        companion.getAutonomy().routineDone(
                "tool=" + tool + " result=" + execution.result(),
                now
        );

        String result = execution.result();

        // Only a STARTED result makes the companion announce the tool.
        if (result != null && result.startsWith("STARTED")) {
            companion.say("Status: " + tool + ".");
            return true;
        }

        // SUCCESS or RESULT also counts as work done. Anything else, null included, returns false,
        // while the routineDone entry and cooldown stay recorded.
        return result != null
                && (result.startsWith("SUCCESS")
                || result.startsWith("RESULT"));
    }

    public static void clear(UUID companionId) {
        NEXT_ALLOWED.remove(companionId);
    }
}
