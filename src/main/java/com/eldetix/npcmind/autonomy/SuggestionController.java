/*
 * Every 200 ticks of the companion's age, while suggestions are on and the owner is a
 * ServerPlayer, checks whether an active goal has gone stale. If it has, the companion speaks a
 * fixed suggestion line and records a positive event in its state.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.server.level.ServerPlayer;

public final class SuggestionController {
    private SuggestionController() { }

    public static void tick(CompanionEntity companion) {
        if (!companion.getAutonomy().suggestions()
                || companion.m_9236_().m_5776_()
                || companion.f_19797_ % 200 != 0) return;
        if (!(companion.getOwnerPlayer() instanceof ServerPlayer owner)) return;
        long now = owner.m_284548_().m_46467_();
        String suggestion = null;
        // Stale means more than 1200 game ticks since the last routine stamp; a never-stamped time
        // is skipped.
        if (companion.getGoal().active()
                && companion.getAutonomy().lastRoutineTime() != Long.MIN_VALUE
                && now - companion.getAutonomy().lastRoutineTime() > 1200L) {
            suggestion = "لدي هدف مستمر لم يُحدّث منذ فترة؛ يمكنني استئنافه أو إعادة تخطيطه.";
        }
        if (suggestion != null) {
            companion.say(suggestion);
            companion.getCompanionState().positiveEvent();
        }
    }
}
