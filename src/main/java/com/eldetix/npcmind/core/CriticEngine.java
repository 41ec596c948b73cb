package com.eldetix.npcmind.core;

import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Locale;

public final class CriticEngine {
    public record Verdict(boolean success, boolean progress, boolean retryable, String reason) {}
    /**
     * Judges a result by its verifiable world delta or by a result text
     * that reports a concrete effect.
     */
    public static Verdict evaluate(CompanionEntity c, WorldSnapshot before, WorldSnapshot after, String result) {
        // A null result is retryable because it reports nothing, unlike DENIED, which is never
        // retried.
        if (result == null) return new Verdict(false, false, true, "null_result");
        if (result.startsWith("DENIED")) return new Verdict(false, false, false, result);
        if (result.startsWith("TOOL_ERROR")) return new Verdict(false, false, true, result);
        if (result.startsWith("FAILED") || result.startsWith("ERROR") || result.startsWith("TIMEOUT")) return new Verdict(false, false, true, result);
        WorldDiff diff = WorldDiff.compare(before, after, result);
        // A started action is still in progress: neither success nor failure yet, so it stays
        // retryable.
        if (result.startsWith("STARTED")) return new Verdict(false, false, true, "action_running");
        // Explicit SUCCESS/RESULT alone is not proof. Read-only tools can
        // legitimately report useful facts while assigning no task; they must
        // not be retried just because no world delta occurred.
        boolean claimed = result.startsWith("SUCCESS") || result.startsWith("RESULT");
        // Any world change counts, whether health moved by more than 0.01, food changed, a slot
        // filled or emptied, the inventory signature changed, or the companion moved more than
        // 0.75 blocks.
        boolean verifiedProgress = Math.abs(diff.healthDelta()) > 0.01f || diff.foodDelta() != 0 || diff.inventorySlotDelta() != 0 || diff.inventoryChanged() || diff.distanceMoved() > 0.75;
        // A SUCCESS/RESULT claim counts only with a concrete effect or, for RESULT, a read-only
        // snapshot field; a read-only tool's own header counts as well.
        boolean readyResult = claimed && hasConcreteEffect(result) || isReadOnlyResult(result);
        boolean ok = readyResult || verifiedProgress;
        boolean progress = verifiedProgress || readyResult;
        // Retry only when neither the world nor the result text shows progress.
        boolean retryable = !verifiedProgress && !readyResult;
        return new Verdict(ok, progress, retryable, readyResult ? "verified_action_result" : (verifiedProgress ? "verified_world_change" : "no_world_progress"));
    }

    /**
     * Read-only query results are successful when explicitly marked RESULT and
     * they contain a compact domain snapshot rather than an empty/failed status,
     * or when they start with a read-only tool's own header.
     */
    private static boolean isReadOnlyResult(String result) {
        String r = result.toLowerCase(Locale.ROOT);
        // the read-only tools that answer with their own header instead of RESULT
        if (r.startsWith("real_") || r.startsWith("registry_search ") || r.startsWith("live_recipe_graph") || r.startsWith("goal=")
                || r.startsWith("health=") || r.startsWith("main=") || r.startsWith("action_id=") || r.equals("idle")) return true;
        return r.startsWith("result ") && (r.contains("inventory=") || r.contains("equipment=") || r.contains("health=")
                || r.contains("permissions=") || r.contains("goal=") || r.contains("world=")
                || r.contains("report=") || r.contains("enabled=") || r.contains("status=") || r.contains("task="));
    }
    /** A verified action claim needs either a non-empty delta counter or a progress phrase. */
    private static boolean hasConcreteEffect(String result) {
        String r = result.toLowerCase(Locale.ROOT);
        // Counters must be at least 1 or true/yes; for example placed=0 does not match, placed=3
        // does. A skipped or failed count is no effect.
        if (r.matches(".*\\b(placed|crafted|harvested|replanted|mined|taken|deposited|traded|moved|gave|lit|reached|equipped|started|queued|reserved|released)=([1-9][0-9]*|true|yes).*")) return true;
        return r.contains("quest_started") || r.contains("quest_stopped") || r.contains("quest_already_active") || r.contains("combat_stopped") || r.contains("follow_enabled=true")
                || r.contains("reached ") || r.contains("already_air") || r.contains("already_have_output") || r.contains("already_active") || r.contains("quest_not_active")
                || r.matches(".*\\b(?![a-z_]*(skipped|failed|failures)=)[a-z_]+=([1-9][0-9]*|true|yes)\\b.*");
    }
    private CriticEngine() {}
}
