// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> f_44107_ = register("crafting");
    public static final RecipeType<SmeltingRecipe> f_44108_ = register("smelting");
    public static final RecipeType<BlastingRecipe> f_44109_ = register("blasting");
    public static final RecipeType<SmokingRecipe> f_44110_ = register("smoking");
    public static final RecipeType<CampfireCookingRecipe> f_44111_ = register("campfire_cooking");
    public static final RecipeType<Recipe<Container>> f_44112_ = register("stonecutting");
    public static final RecipeType<Recipe<Container>> f_44113_ = register("smithing");

    private final String name;

    private RecipeType(String name) {
        this.name = name;
    }

    private static <T extends Recipe<?>> RecipeType<T> register(String name) {
        RecipeType<T> type = new RecipeType<>(name);
        BuiltInRegistries.RECIPE_TYPE.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
