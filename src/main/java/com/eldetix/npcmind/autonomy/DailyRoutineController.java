/*
 * Every 200 ticks of the companion's age, picks a labelled daily routine step and records it. It
 * does this only while the routine is on, the level is server-side and the owner is a
 * ServerPlayer, and at most once per 600 game ticks. The label depends on an inventory count and
 * on whether a goal is active. It is only written to autonomy state and world memory; no action is
 * carried out here.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

public final class DailyRoutineController {
    /**
     * Game tick of the last daily routine per companion: lastRoutineTime is also rewritten by the
     * router and the reasoning earlier in the same kernel tick.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    private DailyRoutineController() { }

    public static void tick(CompanionEntity companion) {
        if (!companion.getAutonomy().routine()
                || companion.m_9236_().m_5776_()
                || companion.f_19797_ % 200 != 0) return;
        if (!(companion.getOwnerPlayer() instanceof ServerPlayer owner)) return;
        long now = owner.m_284548_().m_46467_();
        long last = LAST.getOrDefault(companion.m_20148_(), Long.MIN_VALUE);
        // The first run is always allowed; after that, runs must be at least 600 ticks apart in
        // world game time.
        if (last != Long.MIN_VALUE && now - last < 600L) return;
        String action = "inspect_and_prepare";
        // Holding fewer than 8 of this item outranks an active goal; with neither condition,
        // base_check is recorded.
        if (companion.getCompanionInventory().m_18947_(
                Items.f_42000_) < 8) {
            action = "inventory_check";
        } else if (companion.getGoal().active()) {
            action = "resume_goal";
        } else {
            action = "base_check";
        }
        companion.getAutonomy().routineDone(action, now);
        LAST.put(companion.m_20148_(), now);
        // The observation stores the owner's dimension id, the companion's block position and the
        // chosen label.
        companion.getWorldMemory().observe(
                "daily_routine",
                owner.m_284548_().m_46472_().m_135782_().toString(),
                companion.m_20183_(), action, now);
    }
}
