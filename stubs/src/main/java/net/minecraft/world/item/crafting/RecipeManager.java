// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

// Holds the stand-in's vanilla recipe set (built in code; recipes whose items are not registered are left out).
public class RecipeManager {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};
    private static final String[] TAG_PLANKS = {"oak_planks", "spruce_planks", "birch_planks", "jungle_planks", "acacia_planks",
            "dark_oak_planks", "crimson_planks", "warped_planks", "mangrove_planks", "bamboo_planks", "cherry_planks"};
    private static final String[] TAG_STONE_MATERIALS = {"cobblestone", "blackstone", "cobbled_deepslate"};
    private static final String[] TAG_COALS = {"coal", "charcoal"};
    private static final String[] MEATS = {"beef", "porkchop", "chicken", "mutton", "cod", "salmon"};

    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /**
     * Fills itself with a small built-in recipe set on construction, whereas Minecraft's recipe
     * manager starts empty and takes every recipe from data packs on reload, so recipes from packs
     * or other mods never appear here.
     */
    public RecipeManager() {
        addVanillaRecipes();
    }

    public void add(Recipe<?> recipe) {
        byId.put(recipe.m_6423_(), recipe);
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : byId.values()) if (recipe.m_6671_() == type) out.add((T) recipe);
        return out;
    }

    public Collection<Recipe<?>> m_44051_() {
        return Collections.unmodifiableCollection(new ArrayList<>(byId.values()));
    }

    // ---- the built-in set ----

    private void addVanillaRecipes() {
        Objects.requireNonNull(Items.AIR, "items are registered");
        // Each tag here is a fixed item list read once from the registry, whereas Minecraft's tag
        // ingredients follow the loaded tag contents, which packs may change.
        Ingredient planks = tag(TAG_PLANKS);
        Ingredient stick = tag("stick");
        Ingredient stone = tag(TAG_STONE_MATERIALS);
        Ingredient iron = tag("iron_ingot");
        Ingredient gold = tag("gold_ingot");
        Ingredient diamond = tag("diamond");
        List<String> burnableLogs = new ArrayList<>();
        for (String wood : WOODS) {
            String[] logs = {wood + "_log", wood + "_wood", "stripped_" + wood + "_log", "stripped_" + wood + "_wood"};
            burnableLogs.addAll(List.of(logs));
            shapeless(wood + "_planks", wood + "_planks", 4, tag(logs));
        }
        shaped("stick", "stick", 4, new String[] {"#", "#"}, Map.of('#', planks));
        shaped("crafting_table", "crafting_table", 1, new String[] {"##", "##"}, Map.of('#', planks));
        shaped("chest", "chest", 1, new String[] {"###", "# #", "###"}, Map.of('#', planks));
        shaped("furnace", "furnace", 1, new String[] {"###", "# #", "###"}, Map.of('#', stone));
        shaped("torch", "torch", 4, new String[] {"X", "#"}, Map.of('X', tag(TAG_COALS), '#', stick));
        shaped("bread", "bread", 1, new String[] {"###"}, Map.of('#', tag("wheat")));
        tools("wooden", planks, stick);
        tools("stone", stone, stick);
        tools("iron", iron, stick);
        tools("golden", gold, stick);
        tools("diamond", diamond, stick);

        // Ore smelting and blasting cover only raw metal and the stone and deepslate ores of these
        // three metals, fewer inputs than Minecraft has.
        for (String metal : new String[] {"iron", "gold", "copper"}) {
            String ingot = metal + "_ingot";
            for (String input : new String[] {"raw_" + metal, metal + "_ore", "deepslate_" + metal + "_ore"}) {
                cooking(RecipeType.f_44108_, ingot + "_from_smelting_" + input, input, ingot, 200);
                cooking(RecipeType.f_44109_, ingot + "_from_blasting_" + input, input, ingot, 100);
            }
        }
        cooking(RecipeType.f_44108_, "glass", "sand", "glass", 200);
        cooking(RecipeType.f_44108_, "stone", "cobblestone", "stone", 200);
        cooking(RecipeType.f_44108_, "deepslate", "cobbled_deepslate", "deepslate", 200);
        cooking(RecipeType.f_44108_, "charcoal", tag(burnableLogs.toArray(String[]::new)), "charcoal", 200);
        // Only six meats and the potato get cooking recipes here, while Minecraft cooks more
        // foods, such as rabbit and kelp.
        List<String[]> foods = new ArrayList<>();
        for (String meat : MEATS) foods.add(new String[] {meat, "cooked_" + meat});
        foods.add(new String[] {"potato", "baked_potato"});
        for (String[] food : foods) {
            cooking(RecipeType.f_44108_, food[1], food[0], food[1], 200);
            cooking(RecipeType.f_44110_, food[1] + "_from_smoking", food[0], food[1], 100);
            cooking(RecipeType.f_44111_, food[1] + "_from_campfire_cooking", food[0], food[1], 600);
        }
    }

    private void tools(String material, Ingredient head, Ingredient stick) {
        Map<Character, Ingredient> key = Map.of('#', head, '|', stick);
        shaped(material + "_pickaxe", material + "_pickaxe", 1, new String[] {"###", " | ", " | "}, key);
        shaped(material + "_axe", material + "_axe", 1, new String[] {"##", "#|", " |"}, key);
        shaped(material + "_shovel", material + "_shovel", 1, new String[] {"#", "|", "|"}, key);
        shaped(material + "_sword", material + "_sword", 1, new String[] {"#", "#", "|"}, key);
        shaped(material + "_hoe", material + "_hoe", 1, new String[] {"##", " |", " |"}, key);
    }

    private void shaped(String id, String result, int count, String[] pattern, Map<Character, Ingredient> key) {
        Item out = item(result);
        if (out == null || key.values().stream().anyMatch(Ingredient::m_43947_)) return;
        NonNullList<Ingredient> cells = NonNullList.m_122779_();
        for (String row : pattern) for (char c : row.toCharArray()) cells.add(c == ' ' ? Ingredient.f_43901_ : Objects.requireNonNull(key.get(c)));
        add(new ShapedRecipe(mc(id), pattern[0].length(), pattern.length, cells, new ItemStack(out, count)));
    }

    private void shapeless(String id, String result, int count, Ingredient... ingredients) {
        Item out = item(result);
        if (out == null) return;
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        for (Ingredient ingredient : ingredients) {
            if (ingredient.m_43947_()) return;
            list.add(ingredient);
        }
        add(new ShapelessRecipe(mc(id), new ItemStack(out, count), list));
    }

    private void cooking(RecipeType<?> type, String id, String input, String result, int time) {
        cooking(type, id, tag(input), result, time);
    }

    private void cooking(RecipeType<?> type, String id, Ingredient input, String result, int time) {
        Item out = item(result);
        if (out == null || input.m_43947_()) return;
        ItemStack stack = new ItemStack(out);
        if (type == RecipeType.f_44108_) add(new SmeltingRecipe(mc(id), input, stack, time));
        else if (type == RecipeType.f_44109_) add(new BlastingRecipe(mc(id), input, stack, time));
        else if (type == RecipeType.f_44110_) add(new SmokingRecipe(mc(id), input, stack, time));
        else add(new CampfireCookingRecipe(mc(id), input, stack, time));
    }

    // the registered items among the ids, in order
    private static Ingredient tag(String... ids) {
        List<Item> items = new ArrayList<>();
        for (String id : ids) {
            Item item = item(id);
            if (item != null) items.add(item);
        }
        return items.isEmpty() ? Ingredient.f_43901_ : Ingredient.of(items.toArray(Item[]::new));
    }

    private static Item item(String id) {
        ResourceLocation rl = mc(id);
        return BuiltInRegistries.f_257033_.m_7804_(rl) ? BuiltInRegistries.f_257033_.m_7745_(rl) : null;
    }

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
