package com.eldetix.npcmind.debug;

import com.eldetix.npcmind.NPCMind;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * File-based decision audit log. Writes per-companion logs under
 * {@code logs/npcmind/companions/<uuid>.log} and/or one aggregated
 * {@code logs/npcmind/companions.log}.
 *
 * <p>Every entry contains the timestamp, the area/source of the event, the
 * companion UUID (if any) and the message. All switches are volatile and take
 * effect without restarts.
 *
 * <p>Set {@link #WRITE_LLM_CONTEXT} to {@code true} to also capture LLM payloads.
 */
public final class AuditLog {

    private AuditLog() {}

    /** Master switch: when false no log entries are written at all. */
    public static volatile boolean ENABLED = true;
    /** Write a single aggregated file (logs/npcmind/companions.log). */
    public static volatile boolean WRITE_GLOBAL = true;
    /** Write per-companion files (logs/npcmind/companions/<uuid>.log). */
    public static volatile boolean WRITE_COMPANION = true;
    /** Capture the LLM payload sections. */
    public static volatile boolean WRITE_LLM_CONTEXT = false;

    /**
     * One lock per resolved path, shared across threads, so lines written to the same file never
     * interleave. Entries are never removed.
     */
    private static final ConcurrentHashMap<Path, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private static Path root() {
        return FMLPaths.GAMEDIR.get().resolve("logs").resolve("npcmind");
    }

    /** Core writer. Other helpers thin-wrap this. */
    public static void event(String area, String event, UUID companion, String message) {
        // Checked once per call; toggling mid-call can still let a line through to one file but
        // not the other.
        if (!ENABLED) return;
        // The line is built once and written to both targets, so the global and per-companion
        // files hold identical text.
        String line = Instant.now()
                + " | area=" + safe(area)
                + " | event=" + safe(event)
                + (companion == null ? "" : " | companion=" + companion)
                + " | " + safe(message)
                + System.lineSeparator();
        if (WRITE_GLOBAL) {
            append(root().resolve("companions.log"), line);
        }
        // Events without a companion go only to the aggregated file, and nowhere at all if
        // WRITE_GLOBAL is off.
        if (WRITE_COMPANION && companion != null) {
            append(root().resolve("companions").resolve(companion + ".log"), line);
        }
    }

    // ---- Convenience helpers --------------------------------------------------

    public static void chat(UUID c, String direction, String message) {
        event("CHAT", direction, c, "message=\"" + message + "\"");
    }

    public static void decision(UUID c, String goal, String decision, String reason) {
        event("DECISION", "SELECT", c,
                "goal=\"" + goal + "\" | decision=\"" + decision + "\" | reason=\"" + reason + "\"");
    }

    public static void tool(UUID c, String actionId, String phase, String tool, String args, String result) {
        event("ACTION", phase, c,
                "action_id=" + actionId + " | tool=" + tool
                        + " | args=" + args + (result == null ? "" : " | result=" + result));
    }

    public static void world(UUID c, String phase, String snapshot) {
        event("WORLD", phase, c, "snapshot=" + snapshot);
    }

    public static void error(UUID c, String where, Throwable t) {
        // getMessage() may be null, which shows up as message="null".
        event("ERROR", where, c, "exception=" + t.getClass().getName() + " | message=\"" + t.getMessage() + "\"");
    }

    /** Write the payload of an LLM call, clipped to 6000 characters. Gated by WRITE_LLM_CONTEXT. */
    public static void llm(UUID c, String phase, String text) {
        if (!WRITE_LLM_CONTEXT) return;
        // The content is clipped before it is cleaned up, so at most 6000 characters plus an
        // ellipsis are logged.
        event("LLM", phase, c, "content=" + Trace.clip(text, 6000));
    }

    // ---- internals -----------------------------------------------------------

    private static void append(Path file, String line) {
        // computeIfAbsent makes sure two threads reaching a new file at once end up with the same
        // lock.
        ReentrantLock lock = LOCKS.computeIfAbsent(file, p -> new ReentrantLock());
        lock.lock();
        try {
            // Creates the folders on every write, so deleting the log folder while running does
            // not break logging.
            Files.createDirectories(file.getParent());
            // The file is opened and closed for each line; nothing stays buffered if the game
            // stops abruptly.
            try (BufferedWriter w = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
                w.write(line);
            }
        } catch (IOException e) {
            // A failed write is logged as a warning and dropped, so it never stops the caller.
            NPCMind.LOG.warn("[NPCMind] audit log write failed: {}", e.toString());
        } finally {
            lock.unlock();
        }
    }

    private static String safe(String s) {
        if (s == null) return "";
        // Newlines would split one entry across lines and '|' is the field separator, so both are
        // replaced to keep one entry per line with fields that can be parsed.
        return s.replace('\n', ' ').replace('\r', ' ').replace('|', '/');
    }
}
