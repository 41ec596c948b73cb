// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

/**
 * Slot 0 input, 1 fuel, 2 output. Each server tick: a burning fuel counts down; when the input has a recipe
 * of this furnace's type and the output can take the result, fuel is lit as needed, and after the recipe's
 * cooking time (200 ticks for smelting) of burning, one input becomes one result in slot 2.
 * Unlit progress falls back by 2 per tick.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    public static final int SLOT_INPUT = 0, SLOT_FUEL = 1, SLOT_RESULT = 2;
    private final RecipeType<? extends AbstractCookingRecipe> recipeType;
    private int cookTime = 200;
    private int litTime;
    private int litDuration;
    private int cookingProgress;

    protected AbstractFurnaceBlockEntity(BlockPos pos, BlockState state, RecipeType<? extends AbstractCookingRecipe> recipeType) {
        super(pos, state, 3);
        this.recipeType = recipeType;
    }

    public boolean isLit() { return litTime > 0; }

    private AbstractCookingRecipe recipeFor() {
        if (level == null || items[SLOT_INPUT].m_41619_()) return null;
        for (AbstractCookingRecipe recipe : level.m_7465_().m_44013_(recipeType)) {
            if (recipe.m_5818_(this, level)) return recipe;
        }
        return null;
    }

    private ItemStack resultOf(AbstractCookingRecipe recipe) {
        return recipe == null ? ItemStack.f_41583_ : recipe.m_5874_(this, level.m_9598_());
    }

    private boolean fits(ItemStack result) {
        if (result.m_41619_()) return false;
        ItemStack out = items[SLOT_RESULT];
        if (out.m_41619_()) return true;
        return ItemStack.m_150942_(out, result) && out.m_41613_() + result.m_41613_() <= Math.min(m_6893_(), out.m_41741_());
    }

    @Override
    public void serverTick() {
        boolean wasLit = isLit();
        boolean changed = false;
        if (isLit()) litTime--;
        AbstractCookingRecipe recipe = recipeFor();
        if (recipe != null) cookTime = recipe.getCookingTime();
        ItemStack result = resultOf(recipe);
        boolean canCook = fits(result);
        ItemStack fuel = items[SLOT_FUEL];
        if (!isLit() && canCook && !fuel.m_41619_()) {
            int burn = ForgeHooks.getBurnTime(fuel, recipeType);
            if (burn > 0) {
                litTime = litDuration = burn;
                // Only shrinks; Minecraft leaves a lava bucket's empty bucket in the fuel slot.
                fuel.m_41774_(1);
                if (fuel.m_41619_()) items[SLOT_FUEL] = ItemStack.f_41583_;
                changed = true;
            }
        }
        if (isLit() && canCook) {
            if (++cookingProgress >= cookTime) {
                cookingProgress = 0;
                if (items[SLOT_RESULT].m_41619_()) items[SLOT_RESULT] = result.m_41777_();
                else items[SLOT_RESULT].m_41769_(result.m_41613_());
                items[SLOT_INPUT].m_41774_(1);
                if (items[SLOT_INPUT].m_41619_()) items[SLOT_INPUT] = ItemStack.f_41583_;
                changed = true;
            }
        } else if (!isLit() && cookingProgress > 0) {
            cookingProgress = Math.max(0, cookingProgress - 2);
        } else if (!canCook) {
            cookingProgress = 0;
        }
        // Minecraft also switches the block's lit state here; this only marks changed.
        if (changed || wasLit != isLit()) m_6596_();
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        ItemStack old = m_8020_(slot);
        super.m_6836_(slot, stack);
        if (slot == SLOT_INPUT && !(m_8020_(slot).m_41619_() || ItemStack.m_150942_(m_8020_(slot), old))) cookingProgress = 0;
    }

    /** Nothing goes into the output; the fuel slot takes only fuel. */
    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        // Minecraft also accepts an empty bucket in the fuel slot; this does not.
        if (slot == SLOT_RESULT) return false;
        return slot != SLOT_FUEL || ForgeHooks.getBurnTime(stack, recipeType) > 0;
    }
}
