/*
 * Counts successful crafts per recipe id and keeps at most MAX_RECIPES entries in first-learned
 * order. It saves them as a list of Recipe/Successes rows under its own key.
 */
package com.eldetix.npcmind.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class CraftingKnowledge {
    private static final String ROOT = "NPCMindCraftingKnowledge";
    private static final int MAX_RECIPES = 2048;
    private final Map<String, Integer> successes = new LinkedHashMap<>();

    public void recordSuccess(String recipeId, int amount) {
        if (recipeId == null || recipeId.isBlank() || amount <= 0) return;
        // Counts cap at 1,000,000: e.g. 999,990 plus 20 stores 1,000,000. Putting an existing key
        // keeps its LinkedHashMap position, so the eviction below drops the earliest-learned
        // recipe, not the least recently used.
        successes.put(recipeId, Math.min(1_000_000, successes.getOrDefault(recipeId, 0) + amount));
        while (successes.size() > MAX_RECIPES) successes.remove(successes.keySet().iterator().next());
    }

    public int successes(String recipeId) { return successes.getOrDefault(recipeId, 0); }
    /**
     * True for any stored id, including one loaded with a count of 0.
     */
    public boolean hasLearned(String recipeId) { return successes.containsKey(recipeId); }

    public String summary() {
        if (successes.isEmpty()) return "none";
        return "learned=" + successes.size() + " recipes";
    }

    public void save(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<String, Integer> entry : successes.entrySet()) {
            CompoundTag row = new CompoundTag();
            row.m_128359_("Recipe", entry.getKey());
            row.m_128405_("Successes", entry.getValue());
            list.add(row);
        }
        tag.m_128365_(ROOT, list);
    }

    public void load(CompoundTag tag) {
        // Cleared first so a tag without the list leaves no stale recipes. Rows beyond MAX_RECIPES
        // and blank ids are skipped, and negative counts become 0.
        successes.clear();
        // 9 = list tag type, 10 = compound tag type
        if (!tag.m_128425_(ROOT, 9)) return;
        ListTag list = tag.m_128437_(ROOT, 10);
        for (int i = 0; i < list.size() && i < MAX_RECIPES; i++) {
            CompoundTag row = list.m_128728_(i);
            String id = row.m_128461_("Recipe");
            if (!id.isBlank()) successes.put(id, Math.max(0, row.m_128451_("Successes")));
        }
    }
}
