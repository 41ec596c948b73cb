package com.eldetix.npcmind.debug;

import com.eldetix.npcmind.NPCMind;

import java.util.UUID;
import java.util.regex.Matcher;

/**
 * Debug trace switch. Every trace call writes to the game log as
 * {@code [NPCMind][TRACE][<area>] <message>} AND to the file audit log
 * under {@code logs/npcmind/}. The switch is volatile, applied live without
 * restart, and the file log obeys AuditLog toggles.
 */
public final class Trace {

    private Trace() {}

    /** Master trace switch. Default ON. */
    public static volatile boolean ENABLED = true;

    public static void log(String area, String message) {
        log((UUID) null, area, message);
    }

    /** Trace tied to a specific companion (goes to its audit log). */
    public static void log(UUID companion, String area, String message) {
        // Turning this off stops both the game-log line and the audit entry, even when AuditLog is
        // on.
        if (!ENABLED) return;
        NPCMind.LOG.info("[NPCMind][TRACE][{}] {}", area, message);
        AuditLog.event(area, "TRACE", companion, message);
    }

    public static void log(String area, String fmt, Object a) { log(area, fmt, new Object[] { a }); }
    public static void log(String area, String fmt, Object a, Object b) { log(area, fmt, new Object[] { a, b }); }
    public static void log(String area, String fmt, Object a, Object b, Object c) { log(area, fmt, new Object[] { a, b, c }); }
    public static void log(String area, String fmt, Object a, Object b, Object c, Object d) { log(area, fmt, new Object[] { a, b, c, d }); }

    /**
     * The formatted overloads never carry a companion UUID, so their entries reach only the
     * aggregated audit file.
     */
    private static void log(String area, String fmt, Object[] args) {
        if (!ENABLED) return;
        String msg = format(fmt, args);
        NPCMind.LOG.info("[NPCMind][TRACE][{}] {}", area, msg);
        AuditLog.event(area, "TRACE", null, msg);
    }

    private static String format(String fmt, Object[] args) {
        String s = fmt == null ? "" : fmt;
        for (Object a : args) {
            // quoteReplacement stops '$' or '\' in an argument from being read as a group
            // reference. Extra arguments beyond the '{}' placeholders are ignored, and any
            // placeholders left over stay as literal "{}".
            s = s.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(a)));
        }
        return s;
    }

    /** Clip long strings so traces stay readable (default 200 chars). */
    public static String clip(String s) { return clip(s, 200); }

    public static String clip(String s, int max) {
        // Returns the text "null" rather than null, so callers can concatenate the result
        // directly.
        if (s == null) return "null";
        s = s.replace('\n', ' ').replace('\r', ' ');
        // The result can be max+1 characters long because of the ellipsis; for example, a
        // 250-character input clipped to 200 returns 201 characters.
        return s.length() > max ? s.substring(0, max) + "…" : s;
    }
}
