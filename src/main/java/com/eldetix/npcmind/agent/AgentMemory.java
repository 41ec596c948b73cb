/*
 * Keeps per-companion agent memory in static maps keyed by UUID: a rolling log of recent events
 * and recent failure counts for each tool and argument pair. Events are clipped, trimmed to the
 * newest sixty, and rendered as text by summary. A failure count expires after thirty seconds with
 * no new failure and is removed on success. Counts are keyed by tool name plus a SHA-256 hex of
 * the argument string, so the same tool with different arguments counts separately.
 */
package com.eldetix.npcmind.agent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AgentMemory {
    public record Event(long time, String kind, String text) {}
    private static final Map<UUID, ArrayDeque<Event>> EVENTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<String, Failure>> TOOL_FAILURES = new ConcurrentHashMap<>();
    private static final int LIMIT = 60;
    private static final long FAILURE_TTL_MS = 30_000L;
    private record Failure(int count, long lastFailureAt) {}
    private AgentMemory() {}
    public static void add(UUID id, String kind, String text) {
        if (id == null) return;
        ArrayDeque<Event> queue = EVENTS.computeIfAbsent(id, ignored -> new ArrayDeque<>());
        // Each deque is locked on itself while it is written or read, because ArrayDeque has no
        // thread safety of its own.
        synchronized (queue) {
            // Text longer than 700 characters is cut to 700 plus an ellipsis. Adding the 61st
            // event drops the oldest one.
            queue.addLast(new Event(System.currentTimeMillis(), kind, clip(text, 700)));
            while (queue.size() > LIMIT) queue.removeFirst();
        }
    }
    /**
     * The short form uses "{}", the same text that key() substitutes for null arguments, so both
     * forms share one counter.
     */
    public static void failure(UUID id, String tool) { failure(id, tool, "{}"); }
    public static void failure(UUID id, String tool, String arguments) {
        if (id == null || tool == null) return;
        String key = key(tool, arguments);
        TOOL_FAILURES.computeIfAbsent(id, ignored -> new ConcurrentHashMap<>())
            .compute(key, (ignored, old) -> {
                long now = System.currentTimeMillis();
                // A failure more than 30 seconds after the previous one restarts the count.
                // Failures at 0 s and 10 s give 2, then a failure at 45 s gives 1.
                if (old == null || now - old.lastFailureAt() > FAILURE_TTL_MS) return new Failure(1, now);
                return new Failure(old.count() + 1, now);
            });
    }
    public static void success(UUID id, String tool) { success(id, tool, "{}"); }
    public static void success(UUID id, String tool, String arguments) {
        Map<String, Failure> failures = TOOL_FAILURES.get(id);
        if (failures != null && tool != null) failures.remove(key(tool, arguments));
    }
    public static int failures(UUID id, String tool) { return failures(id, tool, "{}"); }
    public static int failures(UUID id, String tool, String arguments) {
        Map<String, Failure> failures = TOOL_FAILURES.get(id);
        if (failures == null || tool == null) return 0;
        Failure failure = failures.get(key(tool, arguments));
        if (failure == null) return 0;
        // Expired entries are removed here, on read, so a stale count reads as zero.
        if (System.currentTimeMillis() - failure.lastFailureAt() > FAILURE_TTL_MS) {
            failures.remove(key(tool, arguments));
            return 0;
        }
        return failure.count();
    }
    public static String summary(UUID id) {
        ArrayDeque<Event> queue = EVENTS.get(id);
        if (queue == null) return "memory=empty";
        StringBuilder builder = new StringBuilder("memory:");
        synchronized (queue) {
            for (Event event : queue) builder.append("\n- ").append(event.kind()).append(": ").append(event.text());
        }
        return builder.toString();
    }
    public static void clear(UUID id) { EVENTS.remove(id); TOOL_FAILURES.remove(id); }

    private static String key(String tool, String arguments) { return tool + "#" + sha256(arguments == null ? "{}" : arguments); }
    private static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(64);
            for (byte b : digest) builder.append(String.format(Locale.ROOT, "%02x", b));
            return builder.toString();
        } catch (Exception exception) {
            // If hashing throws, the key falls back to the string's hashCode in hex.
            return Integer.toHexString(value.hashCode());
        }
    }
    private static String clip(String value, int max) { if (value == null) return ""; return value.length() <= max ? value : value.substring(0, max) + "…"; }
}
