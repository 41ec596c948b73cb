/*
 * Holds a companion's autonomy settings and small learned state. This covers the mode, the routine
 * and suggestion switches, the last routine action and its game time, recent preferences, clamped
 * style scores and item reservations. The controllers read this state and stamp it each tick, and
 * ResourceLedger subtracts the reservations from inventory counts. save and load round-trip all of
 * it under one NPCMindAutonomy compound tag.
 */
package com.eldetix.npcmind.autonomy;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public final class AutonomyState {
    public enum Mode { FOLLOW, BODYGUARD, EXPLORER, ENGINEER, MINER, FARMER, IDLE }

    private Mode mode = Mode.FOLLOW;
    private boolean independentRoutine = false;
    private boolean proactiveSuggestions = true;
    private String lastRoutineAction = "";
    /**
     * Long.MIN_VALUE means the routine has never run; SuggestionController checks for it before
     * measuring elapsed time.
     */
    private long lastRoutineTime = Long.MIN_VALUE;
    private final Deque<String> preferences = new ArrayDeque<>();
    private final Map<String, Integer> style = new LinkedHashMap<>();
    private final Map<String, Integer> reservations = new LinkedHashMap<>();

    public Mode mode() { return mode; }
    /**
     * A null mode is ignored, so mode is never null.
     */
    public void mode(Mode next) { if (next != null) mode = next; }
    public boolean routine() { return independentRoutine; }
    public void routine(boolean value) { independentRoutine = value; }
    public boolean suggestions() { return proactiveSuggestions; }
    public void suggestions(boolean value) { proactiveSuggestions = value; }
    public String lastRoutineAction() { return lastRoutineAction; }
    public long lastRoutineTime() { return lastRoutineTime; }
    public void routineDone(String action, long time) {
        lastRoutineAction = action == null ? "" : action;
        lastRoutineTime = time;
    }

    /**
     * Keeps at most 32 distinct values, most recent last. A repeated value moves to the end
     * instead of being duplicated, and the oldest entries drop once there are more than 32.
     */
    public void preference(String value) {
        if (value == null || value.isBlank()) return;
        preferences.remove(value);
        preferences.addLast(value);
        while (preferences.size() > 32) preferences.removeFirst();
    }

    public void style(String key, int delta) {
        if (key == null || key.isBlank()) return;
        // Each score stays within -100 to 100; a score of 95 given +10 becomes 100.
        style.put(key, Math.max(-100, Math.min(100,
                style.getOrDefault(key, 0) + delta)));
    }

    public void reserve(String itemId, int amount) {
        if (itemId == null || itemId.isBlank() || amount <= 0) return;
        // Amounts add up per exact id string, so reserving "oak_log" and "minecraft:oak_log" makes
        // two separate entries.
        reservations.put(itemId, reservations.getOrDefault(itemId, 0) + amount);
    }

    public void release(String itemId, int amount) {
        if (itemId == null || amount <= 0) return;
        int next = reservations.getOrDefault(itemId, 0) - amount;
        // An entry that would reach zero or below is removed: with 5 reserved, releasing 8 leaves
        // no entry.
        if (next <= 0) reservations.remove(itemId); else reservations.put(itemId, next);
    }

    public int reserved(String itemId) {
        return reservations.getOrDefault(itemId, 0);
    }

    public String summary() {
        return "mode=" + mode + ",routine=" + independentRoutine + ",suggestions=" + proactiveSuggestions
                + ",lastRoutine=" + lastRoutineAction + ",preferences=" + preferences
                + ",style=" + style + ",reservations=" + reservations;
    }

    public void save(CompoundTag tag) {
        CompoundTag root = new CompoundTag();
        root.m_128359_("mode", mode.name());
        root.m_128379_("routine", independentRoutine);
        root.m_128379_("suggestions", proactiveSuggestions);
        root.m_128359_("last", lastRoutineAction);
        root.m_128356_("lastTime", lastRoutineTime);
        ListTag prefs = new ListTag();
        for (String pref : preferences) prefs.add(StringTag.m_129297_(pref));
        root.m_128365_("prefs", prefs);
        CompoundTag styleTag = new CompoundTag();
        // Each style or reservation entry is written as an int under its own key inside a nested
        // compound.
        style.forEach(styleTag::m_128405_);
        root.m_128365_("style", styleTag);
        CompoundTag reservationTag = new CompoundTag();
        reservations.forEach(reservationTag::m_128405_);
        root.m_128365_("reservations", reservationTag);
        tag.m_128365_("NPCMindAutonomy", root);
    }

    public void load(CompoundTag tag) {
        // 10 is the compound tag type. Without that tag, every current value is left as it is.
        if (!tag.m_128425_("NPCMindAutonomy", 10)) return;
        CompoundTag root = tag.m_128469_("NPCMindAutonomy");
        // A mode name that does not match an enum constant leaves the current mode in place.
        try { mode = Mode.valueOf(root.m_128461_("mode")); } catch (Exception ignored) { }
        independentRoutine = root.m_128471_("routine");
        // Data that lacks the suggestions key loads as enabled, matching the field's initial
        // value.
        proactiveSuggestions = !root.m_128441_("suggestions") || root.m_128471_("suggestions");
        lastRoutineAction = root.m_128461_("last");
        lastRoutineTime = root.m_128454_("lastTime");
        preferences.clear();
        ListTag prefs = root.m_128437_("prefs", 8);
        // 8 is the string tag type. Entries go back through preference, so the 32-entry cap and
        // de-duplication also apply on load.
        for (int i = 0; i < prefs.size(); i++) preference(prefs.m_128778_(i));
        style.clear();
        CompoundTag styleTag = root.m_128469_("style");
        for (String key : styleTag.m_128431_()) style.put(key, styleTag.m_128451_(key));
        reservations.clear();
        CompoundTag reservationTag = root.m_128469_("reservations");
        for (String key : reservationTag.m_128431_()) {
            reservations.put(key, reservationTag.m_128451_(key));
        }
    }
}
