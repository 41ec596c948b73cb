/*
 * Runs one server-side behaviour tick for a companion as a priority chain in which survival,
 * combat, active tasks, bodyguard, emergency and exploration handling can each end the tick before
 * anything below runs. After each controller that may engage, a live m_5448_ result stops the
 * chain. Ambient controllers run only when nothing above returned early.
 */
package com.eldetix.npcmind.core;

import com.eldetix.npcmind.advanced.AdaptiveCombatController;
import com.eldetix.npcmind.advanced.BodyguardController;
import com.eldetix.npcmind.advanced.EmergencyController;
import com.eldetix.npcmind.advanced.ExplorationController;
import com.eldetix.npcmind.advanced.SceneMemory;
import com.eldetix.npcmind.advanced.SurvivalGuard;
import com.eldetix.npcmind.advanced.WorldObservation;
import com.eldetix.npcmind.autonomy.AutonomyController;
import com.eldetix.npcmind.autonomy.AutonomyState;
import com.eldetix.npcmind.autonomy.DailyRoutineController;
import com.eldetix.npcmind.autonomy.NavigationArbiter;
import com.eldetix.npcmind.autonomy.SuggestionController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

public final class CompanionKernel {
    public static boolean tick(CompanionEntity c) {
        // This is the only path returning false: a null companion, or either guard call failing.
        if (c == null || c.m_9236_().m_5776_() || !c.m_6084_()) return false;
        NavigationArbiter.tick(c);
        // A true result from SurvivalGuard ends the tick before combat is even considered.
        if (SurvivalGuard.tick(c, c.survivalState())) return true;
        AdaptiveCombatController.tick(c);
        if (c.m_5448_() != null && c.m_5448_().m_6084_()) return true;
        // An active task preempts bodyguard, emergency, exploration and autonomy handling.
        if (TaskManager.isActive(c)) return true;
        BodyguardController.tick(c);
        if (c.m_5448_() != null && c.m_5448_().m_6084_()) return true;
        EmergencyController.tick(c);
        if (c.m_5448_() != null && c.m_5448_().m_6084_()) return true;
        // Exploration runs in EXPLORER mode or while already active, and a task it starts preempts
        // the autonomy and routine controllers.
        if (c.getAutonomy().mode() == AutonomyState.Mode.EXPLORER || ExplorationController.active(c)) {
            ExplorationController.tick(c);
            if (TaskManager.isActive(c)) return true;
        }
        AutonomyController.tick(c);
        WorldObservation.tick(c);
        SceneMemory.tick(c);
        DailyRoutineController.tick(c);
        SuggestionController.tick(c);
        return true;
    }
    private CompanionKernel() {}
}
