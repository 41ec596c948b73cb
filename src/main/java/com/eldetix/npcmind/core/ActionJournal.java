/*
 * Keeps a bounded per-companion log of finished tool actions and a streak count of identical
 * consecutive failures, all in static maps keyed by the UUID from m_20148_. begin only hands out
 * an id, and finish does the work: it classifies the result, appends and audits an entry, trims
 * the log and updates the streak. repeatedFailures and recent read that shared state back, and
 * recent feeds the context string built in CompanionRuntime.
 */
package com.eldetix.npcmind.core;

import com.eldetix.npcmind.NPCMind;
import com.eldetix.npcmind.debug.AuditLog;
import com.eldetix.npcmind.debug.Trace;
import com.eldetix.npcmind.entity.CompanionEntity;

import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class ActionJournal {
    /**
     * Per-companion cap; once a 25th entry is appended, the oldest entries are dropped from the
     * front.
     */
    private static final int MAX = 24;
    public record Entry(String actionId, String tool, String args, String result, boolean failed, long tick) {}
    private static final Map<UUID, Deque<Entry>> LOG = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SAME_FAILURES = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_FAILURE = new ConcurrentHashMap<>();

    /**
     * The arguments are ignored; each call returns a fresh random UUID string.
     */
    public static String begin(String tool, String args) { return UUID.randomUUID().toString(); }
    public static void finish(CompanionEntity c, String actionId, String tool, String args, String result) {
        // A null result or one starting with any of the five prefixes counts as failed; "DENIED x"
        // fails, while "SUCCESS placed=1" does not.
        boolean failed = result == null || result.startsWith("FAILED") || result.startsWith("ERROR") || result.startsWith("DENIED") || result.startsWith("TOOL_ERROR") || result.startsWith("TIMEOUT");
        LOG.computeIfAbsent(c.m_20148_(), k -> new ConcurrentLinkedDeque<>()).addLast(new Entry(actionId, tool, args, result, failed, c.f_19797_));
        // Arguments and result are clipped to 1200 and 2500 characters only for the audit record;
        // the journal entry keeps them whole.
        AuditLog.tool(c.m_20148_(), actionId, "FINISH", tool, Trace.clip(args,1200), Trace.clip(result,2500));
        while (LOG.get(c.m_20148_()).size() > MAX) LOG.get(c.m_20148_()).removeFirst();
        if (failed) {
            // The fingerprint joins tool, args and result, so a failure extends the streak only
            // when all three match the previous failure exactly.
            String fp = tool + "|" + args + "|" + result;
            // Two identical failures in a row give 1 then 2, and the second triggers the warning;
            // a different failure restarts at 1, and any success clears both maps.
            int count = fp.equals(LAST_FAILURE.get(c.m_20148_())) ? SAME_FAILURES.getOrDefault(c.m_20148_(), 0) + 1 : 1;
            LAST_FAILURE.put(c.m_20148_(), fp); SAME_FAILURES.put(c.m_20148_(), count);
            if (count >= 2) NPCMind.LOG.warn("[NPCMind] repeated failure companion={} tool={} count={} result={}", c.m_20148_(), tool, count, result);
        } else { SAME_FAILURES.remove(c.m_20148_()); LAST_FAILURE.remove(c.m_20148_()); }
    }
    /**
     * Returns 0 when no failure streak is recorded.
     */
    public static int repeatedFailures(UUID id) { return SAME_FAILURES.getOrDefault(id, 0); }
    public static String recent(UUID id) {
        Deque<Entry> d = LOG.get(id); if (d == null || d.isEmpty()) return "none";
        StringBuilder sb = new StringBuilder();
        for (Entry e : d) sb.append(e.tool()).append("=").append(e.result()).append("; ");
        // Keeps the last 1800 characters, so the newest entries survive truncation.
        return sb.length() > 1800 ? sb.substring(sb.length() - 1800) : sb.toString();
    }
    private ActionJournal() {}
}
