/*
 * Decides who may steer a companion's pathfinding, keeping at most one short lease per companion
 * UUID. A request is refused only while a live lease has strictly higher priority and a different
 * owner, so equal priority or the same owner takes over. Each accepted path gets a fresh 20-tick
 * lease, so a holder must keep requesting to keep precedence. tick removes expired leases.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public final class NavigationArbiter {
    public record Lease(String owner, int priority, long untilTick, BlockPos target, double speed) { }
    private static final Map<UUID, Lease> LEASES = new ConcurrentHashMap<>();

    private NavigationArbiter() { }

    public static boolean request(CompanionEntity companion, BlockPos target,
                                  String owner, int priority, double speed) {
        if (companion == null || target == null || owner == null) {
            return false;
        }
        long now = companion.m_9236_().m_46467_();
        Lease current = LEASES.get(companion.m_20148_());

        if (current != null
                && current.untilTick() > now
                && current.priority() > priority
                && !current.owner().equals(owner)) {
            return false;
        }

        // The path aims at the block centre in x and z, and a lease is recorded only if navigation
        // accepts it.
        boolean accepted = companion.m_21573_().m_26519_(
                target.m_123341_() + 0.5,
                target.m_123342_(),
                target.m_123343_() + 0.5,
                speed
        );

        if (accepted) {
            // The lease lasts 20 game ticks, one second, and replaces whatever lease was stored.
            LEASES.put(
                    companion.m_20148_(),
                    new Lease(
                            owner,
                            priority,
                            now + 20L,
                            target,
                            speed
                    )
            );
        }

        return accepted;
    }

    /**
     * Same arbitration as the block overload, but the companion chases the entity; the lease
     * stores the entity's block position at request time.
     */
    public static boolean request(CompanionEntity companion, Entity target,
                                  String owner, int priority, double speed) {
        if (target == null) {
            return false;
        }

        long now = companion.m_9236_().m_46467_();
        Lease current = LEASES.get(companion.m_20148_());

        if (current != null
                && current.untilTick() > now
                && current.priority() > priority
                && !current.owner().equals(owner)) {
            return false;
        }

        boolean accepted = companion.m_21573_().m_5624_(
                target, speed
        );

        if (accepted) {
            LEASES.put(
                    companion.m_20148_(),
                    new Lease(
                            owner,
                            priority,
                            now + 20L,
                            target.m_20183_(),
                            speed
                    )
            );
        }

        return accepted;
    }

    public static void release(CompanionEntity companion,
                               String owner) {
        if (companion == null) {
            return;
        }
        Lease current =
                LEASES.get(companion.m_20148_());

        // Only the current owner can release. A release from an owner that was already displaced
        // leaves the new lease alone.
        if (current != null
                && current.owner().equals(owner)) {
            LEASES.remove(companion.m_20148_());
        }
    }

    public static String owner(CompanionEntity companion) {
        Lease current =
                LEASES.get(companion.m_20148_());
        // Returns none when nothing is stored; an expired lease that tick has not yet removed
        // still reports its owner.
        return current == null
                ? "none"
                : current.owner();
    }

    public static void tick(CompanionEntity companion) {
        if (companion == null) {
            return;
        }
        Lease current =
                LEASES.get(companion.m_20148_());

        if (current != null
                && current.untilTick()
                <= companion.m_9236_().m_46467_()) {
            // The two-argument remove deletes only this exact lease, so a lease stored meanwhile
            // by another request survives.
            LEASES.remove(companion.m_20148_(), current);
        }
    }
}
