/*
 * Tracks one plan checkpoint per companion UUID in a shared map: goal, current step, action id,
 * last result and a count of identical consecutive failures. begin opens a plan or keeps the
 * current one, checkpointStarted and checkpointResult update it, and isBlocked and context report
 * it. save and load copy the checkpoint to and from an NBT compound under NPCMindPlan.
 */
package com.eldetix.npcmind.agent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;

public final class PlanExecutionController {
    private static final Map<UUID, Checkpoint> PLANS = new ConcurrentHashMap<>();
    private static final int MAX_SAME_FAILURES = 2;
    private PlanExecutionController() {}
    public record Checkpoint(String goal, String step, String actionId, String lastResult, int failures, boolean blocked) {}
    public static Checkpoint begin(UUID companionId, String goal) {
        return PLANS.compute(companionId, (ignored, old) -> {
            String oldGoal = old == null || old.goal() == null ? "" : old.goal().trim();
            String newGoal = goal == null ? "" : goal.trim();
            // The same non-blank goal after trimming keeps the existing checkpoint, failure count
            // included. A blank goal always starts fresh with step planning and a new action id.
            // The goal is stored untrimmed.
            if (old != null && !newGoal.isBlank() && newGoal.equals(oldGoal)) return old;
            return new Checkpoint(goal == null ? "" : goal, "planning", UUID.randomUUID().toString(), "", 0, false);
        });
    }
    public static Checkpoint checkpointStarted(UUID companionId, String step, String result) {
        // Returns null and creates nothing when no plan exists. It keeps the failure count but
        // overwrites lastResult, which checkpointResult compares against.
        return PLANS.computeIfPresent(companionId, (ignored, old) -> new Checkpoint(old.goal(), step == null ? "unknown" : step, old.actionId(), result == null ? "" : result, old.failures(), old.blocked()));
    }
    public static Checkpoint checkpointResult(UUID companionId, String step, String result, boolean failed) {
        return PLANS.computeIfPresent(companionId, (ignored, old) -> {
            String text = result == null ? "" : result;
            // Repeating the same failure text counts up, a different text restarts at 1, and a
            // success resets to 0. For example, "FAILED no_tree" twice in a row gives 1 then 2,
            // which reaches the limit and blocks the plan.
            int failures = failed && text.equals(old.lastResult()) ? old.failures() + 1 : failed ? 1 : 0;
            boolean blocked = failed && failures >= MAX_SAME_FAILURES;
            return new Checkpoint(old.goal(), step == null ? old.step() : step, old.actionId(), text, failures, blocked);
        });
    }
    /**
     * Returns false when the companion has no checkpoint.
     */
    public static boolean isBlocked(UUID companionId) { Checkpoint c = PLANS.get(companionId); return c != null && c.blocked(); }
    public static String context(UUID companionId) {
        Checkpoint c = PLANS.get(companionId);
        if (c == null) return "checkpoint=none";
        return "checkpoint_goal=" + c.goal() + " step=" + c.step() + " action_id=" + c.actionId() + " last=" + c.lastResult() + " failures=" + c.failures() + " blocked=" + c.blocked();
    }
    public static void save(UUID companionId, CompoundTag tag) {
        Checkpoint c = PLANS.get(companionId);
        if (c == null) return;
        CompoundTag value = new CompoundTag();
        value.m_128359_("Goal", c.goal()); value.m_128359_("Step", c.step()); value.m_128359_("ActionId", c.actionId()); value.m_128359_("LastResult", c.lastResult());
        value.m_128405_("Failures", c.failures()); value.m_128379_("Blocked", c.blocked());
        tag.m_128365_("NPCMindPlan", value);
    }
    public static void load(UUID companionId, CompoundTag tag) {
        // 10 is the NBT compound tag type id.
        if (!tag.m_128425_("NPCMindPlan", 10)) return;
        CompoundTag value = tag.m_128469_("NPCMindPlan");
        PLANS.put(companionId, new Checkpoint(value.m_128461_("Goal"), value.m_128461_("Step"), value.m_128461_("ActionId"), value.m_128461_("LastResult"), value.m_128451_("Failures"), value.m_128471_("Blocked")));
    }
    public static void clear(UUID companionId) { PLANS.remove(companionId); }
}
