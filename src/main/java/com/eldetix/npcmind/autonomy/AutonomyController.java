/*
 * Drives a companion's independent routine on each tick. Gates run in fixed order: the level must
 * be server-side, the routine enabled, no live combat target, an owner that is a ServerPlayer, and
 * no agent turn already running. AutonomyActionRouter first tries a direct action. Only when that
 * reports no work and THINK_INTERVAL has passed does the controller switch on exploring or
 * bodyguard movement for those modes and start an autonomous agent cycle.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.advanced.BodyguardController;
import com.eldetix.npcmind.advanced.ExplorationController;
import com.eldetix.npcmind.agent.AgentEngine;
import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Rate-limited independent routine for a companion.
 */
public final class AutonomyController {
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();
    /**
     * 600 game ticks, thirty seconds, between reasoning cycles for each companion.
     */
    private static final long THINK_INTERVAL = 600L;

    private AutonomyController() {
    }

    public static void tick(CompanionEntity companion) {
        if (companion.m_9236_().m_5776_()
                || !companion.getAutonomy().routine()) {
            return;
        }

        // A live combat target takes priority over routine work.
        if (companion.m_5448_() != null
                && companion.m_5448_().m_6084_()) {
            return;
        }

        if (!(companion.getOwnerPlayer()
                instanceof ServerPlayer owner)) {
            return;
        }

        // Never start new reasoning while an agent turn is active for this companion.
        if (AgentEngine.isBusy(
                companion.m_20148_())) {
            return;
        }

        long now = owner.m_284548_().m_46467_();

        // A true result means the router did useful work, so reasoning waits for a later tick.
        if (AutonomyActionRouter.tick(companion, owner)) {
            return;
        }

        Long last = LAST.get(companion.m_20148_());
        if (last != null && now - last < THINK_INTERVAL) {
            return;
        }

        // The stamp is set before the cycle is launched, so ticks within the next 600 return early
        // however the cycle turns out.
        LAST.put(companion.m_20148_(), now);
        companion.getAutonomy().routineDone(
                "autonomous_reasoning",
                now
        );

        // Enable the movement mode matching the autonomy mode.
        switch (companion.getAutonomy().mode()) {
            case EXPLORER ->
                    ExplorationController.set(companion, true);
            case BODYGUARD ->
                    BodyguardController.set(companion, true);
            default -> {
            }
        }

        AgentEngine.runAutonomousAsync(companion, owner);
    }

    public static void clear(UUID companionId) {
        LAST.remove(companionId);
        AutonomyActionRouter.clear(companionId);
    }
}
