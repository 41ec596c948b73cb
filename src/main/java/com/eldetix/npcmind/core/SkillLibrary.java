/*
 * Keeps per-companion skill records with success and failure counts and a smoothed score in an
 * in-memory map. The map is loaded lazily from CompanionWorldData the first time a companion is
 * touched. recordSuccess and recordFailure always load first, rebuild one skill with updated
 * counts and then rewrite the companion's whole saved list. retrieve ranks the skills by score and
 * recency to produce the text embedded in the runtime context.
 */
package com.eldetix.npcmind.core;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.CompanionWorldData;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

/** Stores scored reusable action strategies per companion. */
public final class SkillLibrary {
    /**
     * Outer key is the companion UUID; an empty inner map is what load treats as not yet loaded.
     */
    private static final Map<UUID, Map<String, Skill>> DATA = new ConcurrentHashMap<>();

    public record Skill(String name, String recipe, int successes, int failures, double score, long lastUsed) {
        /**
         * Recomputes the score and stamps lastUsed with the current wall-clock time, so every
         * recorded outcome also refreshes recency.
         */
        public Skill(String name, String recipe, int successes, int failures) { this(name, recipe, successes, failures, score(successes, failures), System.currentTimeMillis()); }
        /**
         * Add-one smoothing: an unseen skill would score 0.5, and 3 successes with 1 failure give
         * 4/6, about 0.67.
         */
        private static double score(int s, int f) { return (s + 1.0) / (s + f + 2.0); }
    }

    public static void recordSuccess(CompanionEntity c, String name, String recipe) {
        if (name == null || name.isBlank()) return;
        // Loading first merges the update into the stored counts; otherwise persist would
        // overwrite the saved list with only this one skill.
        load(c);
        // A success replaces the recipe with the latest one, and a null recipe is stored as an
        // empty string.
        DATA.computeIfAbsent(c.m_20148_(), k -> new ConcurrentHashMap<>()).compute(name, (n, old) -> new Skill(n, recipe == null ? "" : recipe, old == null ? 1 : old.successes() + 1, old == null ? 0 : old.failures()));
        persist(c);
    }
    public static void recordFailure(CompanionEntity c, String name, String reason) {
        if (name == null || name.isBlank()) return;
        load(c);
        // A failure keeps the old recipe and leaves the reason unused; a skill first seen here
        // starts with an empty recipe and 0 successes, 1 failure.
        DATA.computeIfAbsent(c.m_20148_(), k -> new ConcurrentHashMap<>()).compute(name, (n, old) -> new Skill(n, old == null ? "" : old.recipe(), old == null ? 0 : old.successes(), old == null ? 1 : old.failures() + 1));
        persist(c);
    }
    public static String retrieve(CompanionEntity c, String query) {
        load(c);
        Map<String, Skill> m = DATA.get(c.m_20148_());
        if (m == null || m.isEmpty()) return "none";
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        // The top five are chosen before the query filter, so a matching skill ranked sixth is
        // never returned.
        m.values().stream().sorted(Comparator.<Skill>comparingDouble(Skill::score).reversed().thenComparing(Comparator.comparingLong(Skill::lastUsed).reversed())).limit(5).forEach(s -> {
            if (q.isEmpty() || s.name().toLowerCase(Locale.ROOT).contains(q) || s.recipe().toLowerCase(Locale.ROOT).contains(q)) {
                sb.append(s.name()).append(" [ok=").append(s.successes()).append(", fail=").append(s.failures()).append("] score=").append(String.format(Locale.ROOT, "%.2f", s.score())).append(" ").append(s.recipe()).append('\n');
            }
        });
        // "none" also covers the case where skills exist but none of the top five match.
        return sb.length() == 0 ? "none" : sb.toString();
    }
    private static void load(CompanionEntity c) {
        if (c == null || !(c.m_9236_() instanceof ServerLevel level)) return;
        Map<String, Skill> m = DATA.computeIfAbsent(c.m_20148_(), k -> new ConcurrentHashMap<>());
        // Only an empty map triggers a read from world data, so the saved list is read once per
        // companion while the map stays filled.
        if (!m.isEmpty()) return;
        ListTag root = CompanionWorldData.get(level).getSkills(c.m_20148_());
        for (int i=0; i<root.size(); i++) {
            CompoundTag t = root.m_128728_(i); String n = t.m_128461_("name");
            if (n.isBlank()) continue;
            // Score and lastUsed are taken as stored through the canonical constructor rather than
            // recomputed.
            m.put(n, new Skill(n, t.m_128461_("recipe"), t.m_128451_("successes"), t.m_128451_("failures"), t.m_128459_("score"), t.m_128454_("lastUsed")));
        }
    }
    private static void persist(CompanionEntity c) {
        if (c == null || !(c.m_9236_() instanceof ServerLevel level)) return;
        Map<String, Skill> m = DATA.get(c.m_20148_()); if (m == null) return;
        ListTag root = new ListTag();
        for (Skill s : m.values()) { CompoundTag t = new CompoundTag(); t.m_128359_("name", s.name()); t.m_128359_("recipe", s.recipe()); t.m_128405_("successes", s.successes()); t.m_128405_("failures", s.failures()); t.m_128347_("score", s.score()); t.m_128356_("lastUsed", s.lastUsed()); root.add(t); }
        // The saved list is replaced as a whole with every skill currently in memory.
        CompanionWorldData.get(level).saveSkills(c.m_20148_(), root);
    }
    private SkillLibrary() {}
}
