/*
 * Exercises the recipe, crafting, smelting and cooking tools by invoking them through
 * AgentToolRuntime as the agent loop does, inside the shared ticking server world. Each test first
 * calls setUp, which lays a fresh floor on its own band of z and fills the companion's bag from
 * item/count pairs. call then runs one tool on the server thread and returns its result text, and
 * count reads the bag back. Furnace-based tools answer with STARTED, so those tests poll with
 * StandInWorld.waitFor until the product reaches the bag over later ticks. nextZ is static, so
 * every setUp in the class claims a different band.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.crafting.ResourcePlanner;
import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Recipes, crafting, smelting and cooking, each through the tool as the agent loop calls it, in the ticking shared world. */
class CraftingToolsTest {
    /**
     * Next free band centre for setUp; each call takes it and moves it 40 blocks on.
     */
    private static int nextZ = 300;

    /** An owner and a companion on their own patch of floor far from other tests (x = -300, z from 300), holding the given items. */
    private static CompanionEntity[] setUp(StandInWorld.Owner[] owner, Object... held) {
        // Reading and then bumping nextZ gives bands 40 apart. A floor spans dz -12..12, so the
        // first test's floor ends at z 312 and the next one starts at 328, leaving 15 blocks
        // between them.
        int z = nextZ;
        nextZ += 40;
        // ownerWithCompanion stores the spawned companion in element 0, which the second server
        // block and the caller then read.
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.onServer(() -> {
            // Floor at y 63 from x -320 to -280, centred on the owner's x of -299.5.
            for (int x = -320; x <= -280; x++) for (int dz = -12; dz <= 12; dz++) StandInWorld.LEVEL.m_46597_(new BlockPos(x, 63, z + dz), Blocks.f_50069_.m_49966_());
            return null;
        });
        owner[0] = StandInWorld.ownerWithCompanion(-299.5, z + 0.5, c);
        StandInWorld.onServer(() -> {
            // Following is turned off so the companion does not move after the owner, since place
            // works from the companion's current position.
            c[0].setFollowEnabled(false);
            // held is read as item/count pairs, with pair k stored at index k: (OAK_LOG, 3) puts
            // three logs at index 0. An odd-length array throws at held[i + 1], and a non-Item or
            // non-Integer entry throws ClassCastException.
            for (int i = 0; i < held.length; i += 2) c[0].getCompanionInventory().m_6836_(i / 2, new ItemStack((Item) held[i], (Integer) held[i + 1]));
            return null;
        });
        return c;
    }

    /**
     * Runs the tool on the server thread and keeps only the result text of the returned Result.
     */
    private static String call(CompanionEntity c, StandInWorld.Owner owner, String tool, String args) {
        return StandInWorld.onServer(() -> AgentToolRuntime.invoke(c, owner, tool, args).result());
    }

    private static int count(CompanionEntity c, Item item) {
        return StandInWorld.onServer(() -> StandInWorld.count(c.getCompanionInventory(), item));
    }

    /**
     * Computes the position from the companion's current position, then sets the block in a second
     * server call. The position is returned so tests can pass its coordinates to furnace tools.
     */
    private static BlockPos place(CompanionEntity c, int dx, Block block) {
        BlockPos pos = StandInWorld.onServer(() -> c.m_20183_().m_7918_(dx, 0, 2));
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(pos, block.m_49966_()));
        return pos;
    }

    @Test
    void inspectRecipesShowsTheLiveWoodenPickaxeRecipe() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(owner)[0];
        // The output is given without a namespace, yet the answer must name
        // minecraft:wooden_pickaxe and its ingredients, so bare ids are resolved before the
        // lookup.
        String r = call(c, owner[0], "inspect_recipes", "{\"type\":\"crafting\",\"output\":\"wooden_pickaxe\"}");
        assertTrue(r.startsWith("LIVE_RECIPE_GRAPH") && r.contains("minecraft:wooden_pickaxe"), r);
        assertTrue(r.contains("minecraft:oak_planks") && r.contains("minecraft:stick"), r);
    }

    @Test
    void craftItemTurnsOneLogIntoACraftingTable() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        // No block is placed in this test, and the single log must end as exactly one table with
        // no log left.
        CompanionEntity c = setUp(owner, Items.OAK_LOG, 1)[0];
        String r = call(c, owner[0], "craft_item", "{\"output\":\"minecraft:crafting_table\"}");
        assertTrue(r.startsWith("SUCCESS crafted=1 output=minecraft:crafting_table"), r);
        assertEquals(1, count(c, Items.CRAFTING_TABLE));
        assertEquals(0, count(c, Items.OAK_LOG));
    }

    @Test
    void craftItemMakesPlanksSticksAndAPickaxeInOneCallAndFailsWithoutARecipe() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(owner, Items.OAK_LOG, 3)[0];
        place(c, 0, Blocks.f_50091_);
        // With only three logs held, one call must make every intermediate item, while the result
        // still reports crafted=1 for the pickaxe itself.
        String r = call(c, owner[0], "craft_item", "{\"output\":\"minecraft:wooden_pickaxe\"}");
        assertTrue(r.startsWith("SUCCESS crafted=1 output=minecraft:wooden_pickaxe"), r);
        assertEquals(1, count(c, BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft", "wooden_pickaxe"))));
        String none = call(c, owner[0], "craft_item", "{\"output\":\"minecraft:diamond\"}");
        // Diamond has no crafting recipe, so the tool fails with this exact reason and the id it
        // was asked for.
        assertEquals("FAILED no_live_crafting_recipe output=minecraft:diamond", none);
    }

    @Test
    void craftItemMakesTheSecondStickAndThenThePlanksTheSticksUsedUp() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        // Starts with one stick plus other materials; only the SUCCESS prefix is checked, not the
        // counts left over.
        CompanionEntity c = setUp(owner, Items.STICK, 1, Items.f_42647_, 3, Items.OAK_LOG, 1)[0];
        place(c, 0, Blocks.f_50091_);
        String r = call(c, owner[0], "craft_item", "{\"output\":\"minecraft:wooden_pickaxe\"}");
        assertTrue(r.startsWith("SUCCESS crafted=1 output=minecraft:wooden_pickaxe"), r);
    }

    @Test
    void resourcePlannerSmeltsHeldCobblestoneForMissingStone() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(owner, Items.COBBLESTONE, 1, Items.COAL, 1)[0];
        place(c, 0, Blocks.f_50094_);
        // Calls the planner directly with a stone ingredient. Holding cobblestone and coal, it
        // must choose the smelt_stone phase, and its result embeds the furnace start text.
        String r = StandInWorld.onServer(() -> ResourcePlanner.acquire(c, owner[0], Ingredient.of(Items.STONE)).result());
        assertTrue(r.startsWith("STARTED phase=smelt_stone STARTED real_furnace="), r);
    }

    @Test
    void smeltItemAskedThroughTheLoopCooksRawIronAndTheWaitReadsTheIngotTaken() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(owner, Items.RAW_IRON, 1, Items.COAL, 1)[0];
        BlockPos f = place(c, 0, Blocks.f_50094_);
        // Goes through the full agent loop with a plain request naming the placed block's three
        // coordinates, rather than calling the tool directly.
        StandInWorld.onServer(() -> { c.ask("smelt item smelting minecraft:iron_ingot in the furnace at " + f.m_123341_() + " " + f.m_123342_() + " " + f.m_123343_()); return null; });
        // Waits up to 40 s, because the loop's round trips and the smelt itself both run before
        // the final answer.
        StandInWorld.waitFor(() -> owner[0].heard("Done."), 40_000, "the final answer");
        String lines = owner[0].lines.toString();
        // The owner's lines carry the loop step name and the raw tool result, including what was
        // taken out of the furnace.
        assertTrue(lines.contains("step=smelt_item") && lines.contains("result=SUCCESS took_from_furnace=minecraft:iron_ingot count=1"), lines);
        // A fixed localized message about taking the output must also reach the owner.
        assertTrue(lines.contains("أخذت الناتج من الفرن"), lines);
        assertEquals(1, count(c, Items.IRON_INGOT));
    }

    @Test
    void smeltItemBurnsAnotherFuelWhenTheOnlyInputIsFuelTooAndAStickIsTooShort() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(owner, Items.STICK, 1, Items.OAK_LOG, 1, Items.COAL, 1)[0];
        BlockPos f = place(c, 0, Blocks.f_50094_);
        String r = call(c, owner[0], "smelt_item", "{\"type\":\"smelting\",\"output\":\"charcoal\",\"x\":"
                + f.m_123341_() + ",\"y\":" + f.m_123342_() + ",\"z\":" + f.m_123343_() + "}");
        // With a stick, a log and coal held, the coal must be reported as fuel: the log is kept as
        // the charcoal input and the stick is passed over.
        assertTrue(r.startsWith("STARTED real_furnace=") && r.contains("fuel=Coal id=minecraft:coal"), r);
        StandInWorld.waitFor(() -> count(c, Items.CHARCOAL) == 1, 20_000, "charcoal in the bag");
    }

    @Test
    void cookFoodCooksBeefInAFurnaceWithNoOutputAndInASmokerForCookedBeefThoughABlastFurnaceIsNearer() {
        StandInWorld.Owner[] owner = new StandInWorld.Owner[1];
        CompanionEntity c = setUp(owner, Items.BEEF, 2, Items.COAL, 2)[0];
        place(c, 0, Blocks.f_50094_);
        // Empty arguments make the tool choose the food and the station itself. With only the
        // first placed block nearby, it reports mode=smelting.
        String r = call(c, owner[0], "cook_food", "{}");
        assertTrue(r.startsWith("STARTED real_furnace=") && r.contains("mode=smelting"), r);
        StandInWorld.waitFor(() -> count(c, Items.COOKED_BEEF) == 1, 20_000, "cooked beef from the furnace in the bag");
        // The blast furnace is placed with the same offset as the first station and the smoker
        // with offset 1. Asking for cooked_beef must still pick smoking mode.
        place(c, 0, Blocks.BLAST_FURNACE);
        place(c, 1, Blocks.SMOKER);
        r = call(c, owner[0], "cook_food", "{\"output\":\"cooked_beef\"}");
        assertTrue(r.startsWith("STARTED real_furnace=") && r.contains("mode=smoking"), r);
        // The count reaches 2 only once the smoker's beef is added to the first piece.
        StandInWorld.waitFor(() -> count(c, Items.COOKED_BEEF) == 2, 20_000, "cooked beef from the smoker in the bag");
    }
}
