/*
 * Implements the inspect_recipes tool. It reads type, output and limit from the JSON arguments,
 * then gathers recipes either for one mapped RecipeType or with no type filter, and sorts them by
 * the string form of m_6423_. It then writes a line-based report. A recipe is reported only if its
 * result stack can be computed and is not empty, and only if it matches the lowercase query. Each
 * reported recipe gets a recipe line, an output line and an ingredients line, until limit matches
 * are reached. The report ends with the match count and the number of recipes collected, plus a
 * note when nothing matched.
 */
package com.eldetix.npcmind.tool.impl;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.tool.AITool;
import com.eldetix.npcmind.tool.JsonArgs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public final class InspectRecipesTool implements AITool {
    @Override
    public String name() {
        return "inspect_recipes";
    }

    @Override
    public String description() {
        return "Inspect the live Minecraft RecipeManager. Supports crafting, smelting, blasting, smoking, campfire, stonecutting, smithing and all registered recipe types; use this before planning a craft when the output or workstation is uncertain.";
    }

    @Override
    public String schema() {
        return "{type:\"all|crafting|smelting|blasting|smoking|campfire|stonecutting|smithing\"(optional),output:\"item_id_or_name\"(optional),limit:number(optional)}";
    }

    @Override
    public String execute(CompanionEntity companion, ServerPlayer player, String arguments) {
        // Both strings are lowercased with Locale.ROOT, so matching does not depend on the
        // server's default locale. A blank type is treated the same as all.
        String type = text(arguments, "type").toLowerCase(Locale.ROOT).trim();
        String query = text(arguments, "output").toLowerCase(Locale.ROOT).trim();
        // Clamped to 1..128 with a default of 32; for example limit 500 becomes 128, and 0 or a
        // negative value becomes 1.
        int limit = Math.max(1, Math.min(128, integer(arguments, "limit", 32)));
        List<Recipe<?>> recipes = new ArrayList<>();
        // Only a non-blank type other than all goes through recipeType, and an unknown name
        // returns FAILED before any recipe is read.
        if (!type.isBlank() && !type.equals("all")) {
            RecipeType<?> recipeType = recipeType(type);
            if (recipeType == null)
                return "FAILED unsupported_recipe_type=" + type;
            // The raw cast lets the wildcard RecipeType be passed to the generic lookup; the
            // suppression covers the unchecked assignment that follows.
            @SuppressWarnings({ "rawtypes", "unchecked" })
            List<Recipe<?>> found = player.m_284548_().m_7465_().m_44013_((RecipeType) recipeType);
            recipes.addAll(found);
        } else {
            recipes.addAll(player.m_284548_().m_7465_().m_44051_());
        }
        // Sorting by the string form of m_6423_ gives a repeatable alphabetical order, so repeated
        // calls with the same limit return the same first matches.
        recipes.sort(Comparator.comparing(r -> r.m_6423_().toString()));
        StringBuilder out = new StringBuilder("LIVE_RECIPE_GRAPH\n");
        int found = 0;
        for (Recipe<?> recipe : recipes) {
            ItemStack result;
            // A recipe whose result computation throws is skipped instead of aborting the whole
            // report.
            try {
                result = recipe.m_8043_(player.m_284548_().m_9598_());
            } catch (Exception ignored) {
                continue;
            }
            // Empty results are skipped too, which is why the no-match message speaks of a static
            // output.
            if (result.m_41619_())
                continue;
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(result.m_41720_());
            String display = result.m_41786_().getString();
            // The haystack joins the recipe key, the output id and the display name with spaces,
            // so the query matches as a substring of any of them; a null id contributes an empty
            // part.
            String haystack = (recipe.m_6423_().toString().toLowerCase(Locale.ROOT) + " "
                    + (id == null ? "" : id.toString().toLowerCase(Locale.ROOT)) + " "
                    + display.toLowerCase(Locale.ROOT));
            if (!query.isBlank() && !haystack.contains(query))
                continue;
            out.append("recipe=").append(recipe.m_6423_())
                    .append(" type=").append(recipe.m_6671_() == null ? "unknown" : recipe.m_6671_())
                    .append(" special=").append(recipe.m_5598_()).append('\n');
            out.append("output=").append(id).append(" x").append(result.m_41613_())
                    .append(" name=").append(display).append('\n');
            out.append("ingredients=");
            // Each ingredient prints its alternatives joined by '|' inside brackets, such as
            // [a|b]. An ingredient with no choices prints [], so every ingredient still shows up
            // in order.
            for (Ingredient ingredient : recipe.m_7527_()) {
                ItemStack[] choices = ingredient.m_43908_();
                if (choices.length == 0)
                    out.append("[]");
                else {
                    out.append('[');
                    for (int i = 0; i < choices.length; i++) {
                        if (i > 0)
                            out.append('|');
                        out.append(BuiltInRegistries.f_257033_.m_7981_(choices[i].m_41720_()));
                    }
                    out.append(']');
                }
                out.append(' ');
            }
            out.append('\n');
            // found counts only printed recipes, so the limit caps the output, not the scan.
            // Because of the pre-increment, limit 1 stops right after the first match.
            if (++found >= limit)
                break;
        }
        // total_loaded is the size of the whole collected list, taken before query filtering and
        // skipped results.
        out.append("count=").append(found)
                .append(" total_loaded=").append(recipes.size());
        if (found == 0)
            out.append(
                    "\nNo matching recipe with a static output was found in the live recipe manager.");
        return out.toString();
    }

    /**
     * Maps user-facing names and a few aliases to RecipeType constants. All three smithing
     * spellings share one constant, and anything else returns null, which execute reports as
     * unsupported.
     */
    private static RecipeType<?> recipeType(String type) {
        return switch (type) {
        case "crafting" -> RecipeType.f_44107_;
        case "smelting" -> RecipeType.f_44108_;
        case "blasting" -> RecipeType.f_44109_;
        case "smoking" -> RecipeType.f_44110_;
        case "campfire", "campfire_cooking" -> RecipeType.f_44111_;
        case "stonecutting", "stonecutter" -> RecipeType.f_44112_;
        case "smithing", "smithing_transform", "smithing_trim" -> RecipeType.f_44113_;
        default -> null;
        };
    }

    private static String text(String json, String key) {
        return JsonArgs.string(json, key);
    }

    private static int integer(String json, String key, int fallback) {
        return JsonArgs.integer(json, key, fallback);
    }
}
