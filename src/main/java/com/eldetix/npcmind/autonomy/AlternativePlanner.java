/*
 * Records a failed plan in two places: world memory gets a PLAN= failure line, and the decision
 * log gets a plan_failure entry. It also builds the instruction text that tells the agent to read
 * the tool result and pick a different action after a failure.
 */
package com.eldetix.npcmind.autonomy;

import com.eldetix.npcmind.entity.CompanionEntity;

public final class AlternativePlanner {
    private AlternativePlanner() {
    }

    public static void failed(CompanionEntity companion,
                              String action,
                              String reason) {
        companion.getWorldMemory().failure("PLAN=" + action + " reason=" + reason);
        companion.getDecisions().record(
                "plan_failure",
                action,
                reason
        );
    }

    public static String instruction(CompanionEntity companion, String action) {
        return "Plan=" + action +
                ". If it fails, inspect the exact TOOL_RESULT, "
                + "record the cause, then choose a materially different "
                + "real-world action instead of repeating blindly.";
    }
}
