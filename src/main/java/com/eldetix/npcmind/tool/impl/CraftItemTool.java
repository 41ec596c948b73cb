/*
 * Crafts a requested item into the companion's own inventory from the server's crafting recipes,
 * crafting intermediate ingredients along the way. execute resolves the query to an item, compares
 * held counts before and after, and hands the work to craftRecursive. Each pass of craftRecursive
 * ranks the matching recipes by how well the inventory covers them, then does one of three things:
 * asks ResourcePlanner for a missing ingredient, crafts an intermediate by recursing, or places a
 * crafting table for recipes larger than 2x2. craftOnce then simulates one craft on a copy of the
 * inventory before committing it. A shared set of items being crafted detects cycles, and each
 * call removes its own entry in a finally block.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.agent.InternalToolExecutor;
import com.eldetix.npcmind.autonomy.ResourceLedger;
import com.eldetix.npcmind.crafting.InventoryOps;
import com.eldetix.npcmind.crafting.ResourcePlanner;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.state.ActionPermissions;
import com.eldetix.npcmind.state.SkillProgression;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.Blocks;

public final class CraftItemTool implements AITool {
    /**
     * Counts nesting of craftRecursive calls; ensureCraftingTable also checks it so that its own
     * recursive call stays below the limit.
     */
    private static final int MAX_RECIPE_DEPTH = 12;
    /**
     * Caps steps per craftRecursive call. Steps include successful crafts plus the steps reported
     * by sub-crafts, so a deep chain uses this budget up faster than the number of crafts at this
     * level.
     */
    private static final int MAX_RECIPE_ATTEMPTS = 128;
    private static final int CRAFT_GRID = 3;

    @Override
    public String name() {
        return "craft_item";
    }

    @Override
    public String description() {
        return "Craft an item from the live server RecipeManager using the companion's real inventory. Supports shaped and shapeless recipes, recursive intermediate ingredients, recipe tags, modded/datapack recipes, crafting-table requirements, and verified inventory commits.";
    }

    @Override
    public String schema() {
        return "{\"output\":\"item_id_or_name\",\"count\":number(optional)}";
    }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String arguments) {
        if (!companion.getPermissions().allowed(ActionPermissions.Action.CRAFT)) return "DENIED permission=craft";
        if (player == null || player.m_284548_() == null) return "FAILED no_server_context";
        String query = JsonArgs.string(arguments, "output"); query = query == null ? "" : query.toLowerCase(Locale.ROOT).trim();
        // Clamps the count to 1..64, so 0 becomes 1 and 100 becomes 64. The count is a total to
        // hold, not an amount to add.
        int requested = Math.max(1, Math.min(64, JsonArgs.integer(arguments, "count", 1)));
        if (query.isBlank()) return "FAILED output_is_required";
        Item target = resolveItem(query, companion.getCompanionInventory());
        if (target == null) return "FAILED no_live_item_matches output=" + query;
        int before = countItem(companion.getCompanionInventory(), target);
        if (before >= requested) return "SUCCESS already_have=" + before + " output=" + id(target);
        CraftResult result = craftRecursive(companion, player, target, requested, new HashSet<>(), 0);
        int after = countItem(companion.getCompanionInventory(), target);
        int gained = Math.max(0, after - before);
        // STARTED wins over any counts because the planner has begun an acquisition that finishes
        // later, so items gained so far are not reported.
        if (result.started) return "STARTED craft_plan output=" + id(target) + " phase=" + result.reason;
        // Succeeds when the gain covers the shortfall. For example, with 2 held and 5 requested,
        // ending with 6 gives gained 4, which is at least 3.
        if (gained >= requested - before) return "SUCCESS crafted=" + gained + " output=" + id(target) + " steps=" + result.steps;
        if (gained > 0) return "PARTIAL crafted=" + gained + " output=" + id(target) + " steps=" + result.steps + " reason=" + result.reason;
        return "FAILED " + result.reason + " output=" + id(target);
    }

    /**
     * Crafts until the inventory holds at least requested of target or a pass fails. It returns
     * the summed recipe output counts, the steps, the last failure reason, and whether an external
     * acquisition was started. The active set is shared with every nested call.
     */
    private static CraftResult craftRecursive(CompanionEntity companion,
                                              ServerPlayer player,
                                              Item target,
                                              int requested,
                                              Set<Item> active,
                                              int depth) {
        Container inv = companion.getCompanionInventory();
        int existing = countItem(inv, target);
        if (existing >= requested) return new CraftResult(0, 0, "already_have_output", false);
        if (depth >= MAX_RECIPE_DEPTH) return new CraftResult(0, 0, "recipe_depth_limit=" + MAX_RECIPE_DEPTH, false);
        // A false return from add means target is already being crafted further up the chain, so
        // recursing would loop forever.
        if (!active.add(target)) return new CraftResult(0, 0, "recipe_cycle=" + id(target), false);
        int crafted = 0;
        int steps = 0;
        String reason = "missing_real_ingredients";
        try {
            while (countItem(inv, target) < requested && steps < MAX_RECIPE_ATTEMPTS) {
                // Recipes are looked up again on every pass because the previous craft changed the
                // inventory and therefore the ranking.
                List<CraftingRecipe> recipes = findRecipes(player, target, inv);
                if (recipes.isEmpty()) { reason = "no_live_crafting_recipe"; break; }
                CraftingRecipe chosen = null;
                List<Integer> slots = null;
                String lastFailure = "no_recipe_was_craftable";
                // Set when the inventory changed under a recipe mid-check, so the outer loop
                // re-ranks recipes without recording a failure.
                boolean restartPass = false;
                for (CraftingRecipe recipe : recipes) {
                    // Recipes that fail the 3x3 grid check can never be placed by craftOnce, so
                    // they are skipped.
                    if (!recipe.m_8004_(CRAFT_GRID, CRAFT_GRID)) { lastFailure = "recipe_grid_too_large=" + recipe.m_6423_(); continue; }
                    if (requiresTable(recipe) && !hasNearbyCraftingTable(companion, 4)) {
                        String table = ensureCraftingTable(companion, player, active, depth);
                        if (!table.startsWith("SUCCESS")) { lastFailure = table; continue; }
                    }
                    // A null result means some ingredient has no eligible stack left after the
                    // earlier ingredients claimed theirs.
                    List<Integer> candidate = chooseIngredientSlots(recipe, inv, companion);
                    if (candidate == null) {
                        IngredientNeed missing = firstMissingIngredient(recipe, inv, companion);
                        // A null here means the matching with the same rules succeeded after all,
                        // so this recipe is skipped rather than retried.
                        if (missing == null) continue;
                        ResourcePlanner.Decision acquisition = ResourcePlanner.acquire(companion, player, missing.ingredient);
                        // Returns at once with started=true; the finally block still removes
                        // target from active.
                        if (acquisition.started()) return new CraftResult(crafted, steps, acquisition.result(), true);
                        // Only outcomes that start with FAILED, DENIED or ERROR are kept as the
                        // failure reason; other non-started results leave lastFailure unchanged.
                        if (!acquisition.result().isBlank() && (acquisition.result().startsWith("FAILED")
                                || acquisition.result().startsWith("DENIED")
                                || acquisition.result().startsWith("ERROR"))) {
                            lastFailure = acquisition.result();
                        }
                        // The planner fetched the missing ingredient itself: the pass starts again
                        // with the inventory it left.
                        if (!missing.equals(firstMissingIngredient(recipe, inv, companion))) { restartPass = true; break; }
                        Item intermediate = chooseCraftableItem(missing.ingredient, player, inv, active, depth);
                        if (intermediate == null) { lastFailure = "missing_ingredient=" + describeIngredient(missing.ingredient); continue; }
                        // Asks for one more intermediate than is held, then rechecks the slots. If
                        // one craft yields several, later passes of the outer loop use them
                        // without recursing again; if the recipe still lacks something, the pass
                        // starts again with what the sub-craft left.
                        CraftResult sub = craftRecursive(companion, player, intermediate, countItem(inv, intermediate) + 1, active, depth + 1);
                        // A sub-craft that produced anything counts as one extra step on top of
                        // its own steps.
                        steps += sub.steps + (sub.crafted > 0 ? 1 : 0);
                        if (sub.crafted <= 0) { lastFailure = "cannot_craft_intermediate=" + id(intermediate) + " (" + sub.reason + ")"; continue; }
                        candidate = chooseIngredientSlots(recipe, inv, companion);
                        if (candidate == null) { restartPass = true; break; }
                    }
                    chosen = recipe;
                    slots = candidate;
                    break;
                }
                if (restartPass) continue;
                // Reaching here means no recipe in the list could be used, so the failure from the
                // last recipe tried becomes the reason.
                if (chosen == null || slots == null) { reason = lastFailure; break; }
                String direct = craftOnce(companion, player, chosen, slots);
                if (!direct.startsWith("SUCCESS")) { reason = direct; break; }
                // Adds the recipe's listed result count, at least 1, rather than the stack
                // produced by assembly. The loop condition re-counts the real inventory anyway.
                crafted += Math.max(1, chosen.m_8043_(player.m_284548_().m_9598_()).m_41613_());
                steps++;
            }
        } finally {
            active.remove(target);
        }
        // Replaces the reason only when the step budget ran out before the target count was
        // reached.
        if (steps >= MAX_RECIPE_ATTEMPTS && countItem(inv, target) < requested) reason = "craft_attempt_limit=" + MAX_RECIPE_ATTEMPTS;
        return new CraftResult(crafted, steps, reason, false);
    }

    /**
     * Collects crafting-type recipes whose listed result is target, skipping those for which
     * m_5598_ is true. It then sorts them by availability score, highest first, with ties broken
     * by ascending recipe id so the order is stable.
     */
    private static List<CraftingRecipe> findRecipes(ServerPlayer player, Item target, Container inventory) {
        List<CraftingRecipe> out = new ArrayList<>();
        for (CraftingRecipe recipe : player.m_284548_().m_7465_().m_44013_(RecipeType.f_44107_)) {
            ItemStack result = recipe.m_8043_(player.m_284548_().m_9598_());
            if (!result.m_41619_() && result.m_41720_() == target && !recipe.m_5598_()) out.add(recipe);
        }
        out.sort((first, second) -> {
            int sa = recipeAvailabilityScore(first, inventory);
            int sb = recipeAvailabilityScore(second, inventory);
            if (sa != sb) return Integer.compare(sb, sa);
            return first.m_6423_().toString().compareTo(second.m_6423_().toString());
        });
        return out;
    }

    /**
     * Performs one craft. It re-checks the table and builds a real grid so the recipe's own
     * matcher and assembler decide the output, then works on a copy first so the real inventory is
     * only touched once output and remainders are known to fit.
     */
    private static String craftOnce(CompanionEntity companion, ServerPlayer player, CraftingRecipe recipe, List<Integer> slots) {
        Container inv = companion.getCompanionInventory();
        if (requiresTable(recipe) && !hasNearbyCraftingTable(companion, 4)) return "FAILED crafting_table_required recipe=" + recipe.m_6423_();
        // The transient grid needs a menu; DUMMY_MENU fills that role and is never opened.
        CraftingContainer grid = new TransientCraftingContainer(DUMMY_MENU, CRAFT_GRID, CRAFT_GRID);
        fillGrid(recipe, slots, inv, grid);
        if (!recipe.m_5818_(grid, player.m_284548_())) return "FAILED recipe_layout_not_matched=" + recipe.m_6423_();
        ItemStack actual = recipe.m_5874_(grid, player.m_284548_().m_9598_()).m_41777_();
        if (actual.m_41619_()) return "FAILED empty_assembled_output=" + recipe.m_6423_();

        // Simulate first, then mutate. This prevents deleting ingredients for an output that would overflow the inventory.
        SimpleContainer simulated = copyInventory(inv);
        // Slots of -1 are empty grid cells. A slot that appears several times has one item removed
        // per appearance, matching the counts claimed in chooseIngredientSlots.
        for (int slot : slots) if (slot >= 0) simulated.m_7407_(slot, 1);
        if (!InventoryOps.add(simulated, actual)) return "FAILED inventory_full_for_output=" + id(actual.m_41720_());
        for (ItemStack remainder : recipe.m_7457_(grid)) if (!remainder.m_41619_() && !InventoryOps.add(simulated, remainder.m_41777_())) {
            return "FAILED inventory_full_for_remainder=" + id(remainder.m_41720_());
        }

        // Commit in the same transaction shape used by the simulation above.
        for (int slot : slots) if (slot >= 0) inv.m_7407_(slot, 1);
        if (!InventoryOps.add(inv, actual)) {
            return "FAILED commit_output_insert=" + id(actual.m_41720_());
        }
        for (ItemStack remainder : recipe.m_7457_(grid)) if (!remainder.m_41619_() && !InventoryOps.add(inv, remainder.m_41777_())) {
            return "FAILED commit_remainder_insert=" + id(remainder.m_41720_());
        }
        // Marks the inventory changed before the skill, mood and recipe-knowledge updates, which
        // happen only after a full commit.
        inv.m_6596_();
        companion.getSkills().add(SkillProgression.Skill.CRAFTING, 8);
        companion.getCompanionState().positiveEvent();
        companion.getCraftingKnowledge().recordSuccess(recipe.m_6423_().toString(), Math.max(1, actual.m_41613_()));
        return "SUCCESS crafted=" + id(actual.m_41720_()) + " recipe=" + recipe.m_6423_();
    }

    /**
     * Copies one item from each chosen slot into the grid. For shaped recipes, ingredient index
     * y*w+x goes to grid cell y*3+x anchored at the top-left, so in a 2x2 recipe index 3 (x=1,
     * y=1) lands in cell 4. Shapeless ingredients fill cells 0..8 in order.
     */
    private static void fillGrid(CraftingRecipe recipe, List<Integer> slots, Container inv, CraftingContainer grid) {
        var list = recipe.m_7527_();
        if (recipe instanceof ShapedRecipe shaped) {
            int w = shaped.m_44220_(); int h = shaped.m_44221_();
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) { int recipeIndex = y * w + x; if (recipeIndex >= list.size()) continue; int invSlot = slots.get(recipeIndex); if (invSlot >= 0) grid.m_6836_(y * CRAFT_GRID + x, oneOf(inv.m_8020_(invSlot))); }
        } else for (int i = 0; i < list.size() && i < CRAFT_GRID * CRAFT_GRID; i++) { int invSlot = slots.get(i); if (invSlot >= 0) grid.m_6836_(i, oneOf(inv.m_8020_(invSlot))); }
    }

    /**
     * Greedy first fit: each non-empty ingredient, in recipe order, takes the lowest slot that
     * matches, still has unclaimed items, and that ResourceLedger allows to give one more. For
     * example, 4 planks with 3 in slot 0 and 2 in slot 5 give [0,0,0,5] padded with -1.
     */
    private static List<Integer> chooseIngredientSlots(CraftingRecipe recipe, Container inv, CompanionEntity companion) {
        List<Integer> result = new ArrayList<>();
        Map<Integer, Integer> used = new HashMap<>();
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_()) { result.add(-1); continue; }
            int found = -1;
            for (int slot = 0; slot < inv.m_6643_(); slot++) {
                ItemStack stack = inv.m_8020_(slot);
                int alreadyUsed = used.getOrDefault(slot, 0);
                if (!stack.m_41619_() && stack.m_41613_() > alreadyUsed && ingredient.test(stack)
                        && ResourceLedger.canConsume(companion, stack, alreadyUsed + 1)) {
                    found = slot; used.put(slot, alreadyUsed + 1); break;
                }
            }
            if (found < 0) return null;
            result.add(found);
        }
        // Normalise recipes with fewer than nine entries to the 3x3 grid layout.
        while (result.size() < CRAFT_GRID * CRAFT_GRID) result.add(-1);
        return result;
    }

    /**
     * Uses the same matching as chooseIngredientSlots, but returns the first ingredient left
     * uncovered, wrapped for comparison, or null when all are covered.
     */
    private static IngredientNeed firstMissingIngredient(CraftingRecipe recipe, Container inv, CompanionEntity companion) {
        Map<Integer, Integer> used = new HashMap<>();
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_()) continue;
            boolean found = false;
            for (int slot = 0; slot < inv.m_6643_(); slot++) {
                ItemStack stack = inv.m_8020_(slot);
                int consumed = used.getOrDefault(slot, 0);
                if (!stack.m_41619_() && stack.m_41613_() > consumed && ingredient.test(stack)
                        && ResourceLedger.canConsume(companion, stack, consumed + 1)) {
                    used.put(slot, consumed + 1); found = true; break;
                }
            }
            if (!found) return new IngredientNeed(ingredient);
        }
        return null;
    }

    /**
     * Picks which of an ingredient's accepted items to craft as an intermediate. Items already in
     * the active chain and raw resources are never chosen, which leaves logs, ores and ingots to
     * ResourcePlanner. A null result means no choice has a recipe.
     */
    private static Item chooseCraftableItem(Ingredient ingredient, ServerPlayer player, Container inv, Set<Item> active, int depth) {
        Item best = null;
        int bestScore = Integer.MIN_VALUE;
        for (ItemStack choice : ingredient.m_43908_()) {
            Item item = choice.m_41720_();
            if (active.contains(item) || isRawResource(item)) continue;
            // The choice whose best recipe the inventory covers most wins (planks from the logs
            // held); among equal scores the lexicographically smallest id wins.
            List<CraftingRecipe> recipes = findRecipes(player, item, inv);
            if (recipes.isEmpty()) continue;
            // Only the top-ranked recipe of each choice is scored; findRecipes has already sorted
            // them.
            int score = recipeAvailabilityScore(recipes.get(0), inv);
            if (best == null || score > bestScore || score == bestScore && id(item).compareTo(id(best)) < 0) { best = item; bestScore = score; }
        }
        return best;
    }

    /**
     * Fixed ids plus any id ending in _log or _stem count as raw; chooseCraftableItem never tries
     * to craft these.
     */
    private static boolean isRawResource(Item item) {
        String id = id(item);
        return id.equals("minecraft:diamond") || id.equals("minecraft:emerald") || id.equals("minecraft:iron_ingot")
                || id.equals("minecraft:gold_ingot") || id.equals("minecraft:copper_ingot") || id.equals("minecraft:netherite_ingot")
                || id.equals("minecraft:coal") || id.equals("minecraft:raw_iron") || id.equals("minecraft:raw_gold")
                || id.equals("minecraft:raw_copper") || id.endsWith("_log") || id.endsWith("_stem");
    }

    /**
     * Lists at most four accepted item ids joined by '|', or "unknown" when the ingredient offers
     * none.
     */
    private static String describeIngredient(Ingredient ingredient) {
        ItemStack[] choices = ingredient.m_43908_(); if (choices.length == 0) return "unknown";
        StringBuilder b = new StringBuilder(); for (int i = 0; i < Math.min(choices.length, 4); i++) { if (i > 0) b.append('|'); b.append(id(choices[i].m_41720_())); } return b.toString();
    }

    /**
     * Tries in order: a registered id such as minecraft:stick, then the aliases
     * planks/wood_planks, wood and stick/sticks, then an exact id path or lower-cased display
     * name, then the first id path containing the query in registry iteration order. The query
     * arrives already lower-cased and trimmed.
     */
    private static Item resolveItem(String query, Container inv) {
        ResourceLocation exact = ResourceLocation.m_135820_(query);
        if (exact != null && BuiltInRegistries.f_257033_.m_7804_(exact)) return BuiltInRegistries.f_257033_.m_7745_(exact);
        if (query.equals("planks") || query.equals("wood_planks")) {
            Item best = null;
            // Prefers the alphabetically first *_planks item the companion holds, so the craft
            // uses wood it already has, and falls back to oak planks.
            for (int i = 0; i < inv.m_6643_(); i++) { ItemStack stack = inv.m_8020_(i); if (stack.m_41619_()) continue; ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()); if (key != null && key.m_135815_().endsWith("_planks") && (best == null || id(stack.m_41720_()).compareTo(id(best)) < 0)) best = stack.m_41720_(); }
            if (best != null) return best;
            return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "oak_planks"));
        }
        if (query.equals("wood")) {
            Item best = null;
            for (int i = 0; i < inv.m_6643_(); i++) { ItemStack stack = inv.m_8020_(i); if (stack.m_41619_()) continue; ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()); if (key != null && key.m_135815_().endsWith("_log") && (best == null || id(stack.m_41720_()).compareTo(id(best)) < 0)) best = stack.m_41720_(); }
            return best != null ? best : BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "oak_log"));
        }
        if (query.equals("stick") || query.equals("sticks")) return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "stick"));
        for (ResourceLocation key : BuiltInRegistries.f_257033_.m_6566_()) { Item item = BuiltInRegistries.f_257033_.m_7745_(key); if (key.m_135815_().equals(query) || item.m_41466_().getString().toLowerCase(Locale.ROOT).equals(query)) return item; }
        for (ResourceLocation key : BuiltInRegistries.f_257033_.m_6566_()) { Item item = BuiltInRegistries.f_257033_.m_7745_(key); if (key.m_135815_().contains(query)) return item; }
        return null;
    }

    /**
     * Gives +1 per ingredient an unclaimed stack covers and -3 per uncovered one, ignoring
     * ResourceLedger. For example, 3 of 4 ingredients covered gives 3 - 3 = 0, and 4 of 4 gives 4.
     */
    private static int recipeAvailabilityScore(CraftingRecipe recipe, Container inv) {
        if (inv == null) return 0;
        int score = 0;
        Map<Integer, Integer> used = new HashMap<>();
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (ingredient.m_43947_()) continue;
            boolean found = false;
            for (int slot = 0; slot < inv.m_6643_(); slot++) {
                ItemStack stack = inv.m_8020_(slot);
                int usedCount = used.getOrDefault(slot, 0);
                if (!stack.m_41619_() && stack.m_41613_() > usedCount && ingredient.test(stack)) { used.put(slot, usedCount + 1); score++; found = true; break; }
            }
            if (!found) score -= 3;
        }
        return score;
    }

    /**
     * A recipe needs a table when it fails the grid check at 2x2, the size these rules allow
     * without one.
     */
    private static boolean requiresTable(CraftingRecipe recipe) { return !recipe.m_8004_(2, 2); }

    /**
     * Ensures a table is within radius 4. If none is held it crafts one recursively, then places
     * it through the internal place_block tool. Success also requires the scan to find the table
     * afterwards, because the place result alone is not trusted.
     */
    private static String ensureCraftingTable(CompanionEntity companion, ServerPlayer player, Set<Item> active, int depth) {
        if (hasNearbyCraftingTable(companion, 4)) return "SUCCESS crafting_table_already_nearby";
        Item table = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "crafting_table"));
        if (table == null) return "FAILED crafting_table_item_missing";
        if (countItem(companion.getCompanionInventory(), table) < 1) {
            // The nested call would run at depth+1, and craftRecursive stops at once when depth
            // reaches the limit, so this checks one level early.
            if (depth >= MAX_RECIPE_DEPTH - 1 || active.contains(table)) return "FAILED cannot_recursively_craft_crafting_table";
            CraftResult made = craftRecursive(companion, player, table, 1, active, depth + 1);
            if (countItem(companion.getCompanionInventory(), table) < 1) return "FAILED crafting_table_missing reason=" + made.reason;
        }
        String placed = InternalToolExecutor.invoke(companion, player, "place_block", "{\"block\":\"crafting_table\",\"count\":1}", "internal-" + UUID.randomUUID()).result();
        if (placed != null && placed.startsWith("SUCCESS") && hasNearbyCraftingTable(companion, 4)) return placed;
        return "FAILED cannot_place_crafting_table result=" + placed;
    }

    /**
     * Scans a box (2r+1) wide, 5 high and (2r+1) deep around the companion's block position;
     * radius 4 gives 9*5*9 = 405 positions, returning at the first match.
     */
    private static boolean hasNearbyCraftingTable(CompanionEntity companion, int radius) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(); BlockPos base = companion.m_20183_();
        for (int dx = -radius; dx <= radius; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -radius; dz <= radius; dz++) {
            pos.m_122178_(base.m_123341_() + dx, base.m_123342_() + dy, base.m_123343_() + dz);
            if (companion.m_9236_().m_8055_(pos).m_60713_(Blocks.f_50091_)) return true;
        }
        return false;
    }

    private static int countItem(Container inv, Item item) { int total = 0; for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_150930_(item)) total += inv.m_8020_(i).m_41613_(); return total; }
    /**
     * Copies every stack into a new container of the same size so craftOnce's simulation never
     * changes the real inventory.
     */
    private static SimpleContainer copyInventory(Container inv) { SimpleContainer copy = new SimpleContainer(inv.m_6643_()); for (int i = 0; i < inv.m_6643_(); i++) copy.m_6836_(i, inv.m_8020_(i).m_41777_()); return copy; }
    private static String id(Item item) { ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(item); return key == null ? "unknown" : key.toString(); }
    /**
     * Returns a copy sized to 1, because each grid cell holds a single item.
     */
    private static ItemStack oneOf(ItemStack stack) { ItemStack copy = stack.m_41777_(); copy.m_41764_(1); return copy; }

    /**
     * Wraps the missing ingredient so craftRecursive can compare the need before and after a
     * planner call.
     */
    private record IngredientNeed(Ingredient ingredient) {}

    /**
     * started is true only when ResourcePlanner began an acquisition; execute then reports STARTED
     * and ignores the counts.
     */
    private record CraftResult(int crafted, int steps, String reason, boolean started) {}

    /**
     * Shared menu with id -1 that only satisfies the crafting grid's constructor; quick-move
     * yields an empty stack and the validity check always returns false.
     */
    private static final AbstractContainerMenu DUMMY_MENU = new AbstractContainerMenu(MenuType.f_39968_, -1) {
        @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
        @Override public boolean m_6875_(Player player) { return false; }
    };
}
