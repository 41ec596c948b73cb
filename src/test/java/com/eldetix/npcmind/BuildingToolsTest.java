/*
 * Calls placing, building, lighting and farming tools through AgentToolRuntime.invoke on the
 * shared StandInWorld server thread. Each test first lays its own 25 by 25 floor at a different z,
 * centred on X. It then checks the exact result text, the blocks in the world and what remains in
 * the companion's inventory. A static listener cancels block events around VETO_Z, so the last
 * test can check that vetoed placing and harvesting change nothing. Helpers wrap every world or
 * inventory read in StandInWorld.onServer, so reads happen on the server thread.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Placing, building, lighting and farming, each called as the agent loop calls a tool, in the area x -372..-348. */
class BuildingToolsTest {
    /**
     * X is the centre of every test area. At ±12 it spans -372..-348.
     */
    private static final int X = -360;
    /** Place and break events in the area around z -180 are canceled, as a protection mod would. */
    private static final int VETO_Z = -180;

    static {
        // The listener is registered once, when the class loads, on the global event bus. It
        // cancels any cancelable BlockEvent whose two compared coordinates are both within 12 of X
        // and VETO_Z. The other areas, at -210 and further, are at least 30 from VETO_Z and are
        // not affected.
        MinecraftForge.EVENT_BUS.addListener((BlockEvent e) -> {
            if (e.isCancelable() && Math.abs(e.getPos().m_123341_() - X) <= 12 && Math.abs(e.getPos().m_123343_() - VETO_Z) <= 12) e.setCanceled(true);
        });
    }

    /** Owner at X,z and companion one block east, on a grass floor of their own. */
    private static StandInWorld.Owner area(int z, CompanionEntity[] c) {
        // Fills a 25 by 25 square at y 63 around X and z, on the server thread.
        StandInWorld.onServer(() -> {
            for (int x = X - 12; x <= X + 12; x++) for (int dz = -12; dz <= 12; dz++) StandInWorld.LEVEL.m_46597_(new BlockPos(x, 63, z + dz), Blocks.f_50440_.m_49966_());
            return null;
        });
        return StandInWorld.ownerWithCompanion(X + 0.5, z + 0.5, c);
    }

    /**
     * Runs the tool on the server thread and returns only its result text.
     */
    private static String invoke(CompanionEntity c, StandInWorld.Owner owner, String tool, String args) {
        return StandInWorld.onServer(() -> AgentToolRuntime.invoke(c, owner, tool, args).result());
    }

    /**
     * The remainder returned by m_19173_ is ignored. The tests give small amounts into an empty
     * inventory.
     */
    private static void give(CompanionEntity c, Item item, int count) {
        StandInWorld.onServer(() -> ((SimpleContainer) c.getCompanionInventory()).m_19173_(new ItemStack(item, count)));
    }

    private static int count(CompanionEntity c, Item item) {
        return StandInWorld.onServer(() -> StandInWorld.count(c.getCompanionInventory(), item));
    }

    private static Block block(int x, int y, int z) {
        return StandInWorld.onServer(() -> StandInWorld.LEVEL.m_8055_(new BlockPos(x, y, z)).m_60734_());
    }

    @Test
    void placeBlockSetsThreeInFrontAndSpendsThree() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(-360, c);
        give(c[0], Items.COBBLESTONE, 5);
        // The position, the facing value and the tool result are taken in one server-thread call,
        // so the two position values match the moment the tool ran.
        Object[] at = StandInWorld.onServer(() -> new Object[] {c[0].m_20183_(), c[0].m_6350_(),
                AgentToolRuntime.invoke(c[0], owner, "place_block", "{\"block\":\"minecraft:cobblestone\",\"count\":3}").result()});
        assertEquals("SUCCESS placed=3 block=cobblestone", at[2]);
        for (int step = 1; step <= 3; step++) {
            // Spots 1, 2 and 3 along the captured direction from the captured position must all
            // hold cobblestone.
            BlockPos spot = ((BlockPos) at[0]).m_5484_((Direction) at[1], step);
            assertSame(Blocks.COBBLESTONE, block(spot.m_123341_(), spot.m_123342_(), spot.m_123343_()), "step " + step);
        }
        // 5 given minus 3 placed leaves 2.
        assertEquals(2, count(c[0], Items.COBBLESTONE));
        // A block the companion does not hold gives a FAILED result instead of placing anything.
        assertEquals("FAILED no_block_in_inventory=glass", invoke(c[0], owner, "place_block", "{\"block\":\"glass\"}"));
        give(c[0], Items.f_42647_, 1); // oak, then spruce planks match "planks": each is placed as itself
        give(c[0], Items.SPRUCE_PLANKS, 1);
        assertEquals("SUCCESS placed=2 block=planks", invoke(c[0], owner, "place_block", "{\"block\":\"planks\",\"count\":2}"));
        // Exactly one spruce plank is found in a 17 by 3 by 17 box around the companion, so each
        // plank kind was placed as itself.
        assertEquals(1, StandInWorld.onServer(() -> { int n = 0; for (BlockPos p : BlockPos.m_121940_(c[0].m_20183_().m_7918_(-8, 0, -8), c[0].m_20183_().m_7918_(8, 2, 8))) if (StandInWorld.LEVEL.m_8055_(p).m_60713_(Blocks.SPRUCE_PLANKS)) n++; return n; }));
    }

    @Test
    void buildPatternRaisesAWallInRangeAndRefusesAFarTarget() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(-330, c);
        give(c[0], Items.COBBLESTONE, 10);
        // The wall is width 3 by height 2 by length 1. X + 14 is 14 blocks east of the owner and
        // is refused as too far. X + 2 is within range, places 3 × 2 = 6 blocks and leaves 10 - 6
        // = 4.
        String wall = "{\"block\":\"minecraft:cobblestone\",\"pattern\":\"wall\",\"width\":3,\"height\":2,\"length\":1,\"x\":%d,\"y\":64,\"z\":-327}";
        assertEquals("FAILED build target is more than 10 blocks away; navigate there first", invoke(c[0], owner, "build_pattern", String.format(wall, X + 14)));
        assertEquals("SUCCESS placed=6 requested=6 block=minecraft:cobblestone pattern=wall", invoke(c[0], owner, "build_pattern", String.format(wall, X + 2)));
        for (int dx = 0; dx < 3; dx++) for (int y = 64; y <= 65; y++) assertSame(Blocks.COBBLESTONE, block(X + 2 + dx, y, -327));
        assertEquals(4, count(c[0], Items.COBBLESTONE));
    }

    @Test
    void buildBlueprintStandsARingAndRefusesATooWideRowBeforePlacingAnything() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(-300, c);
        give(c[0], Items.COBBLESTONE, 10);
        String plan = "{\"block\":\"minecraft:cobblestone\",\"layout\":\"%s\",\"x\":%d,\"y\":64,\"z\":-297}";
        // Rows are separated by "/". The second row has 17 marks, more than 16, so the whole plan
        // is refused before placing. The checks that follow confirm an untouched block and all 10
        // items still held.
        assertEquals("FAILED blueprint width > 16", invoke(c[0], owner, "build_blueprint", String.format(plan, "###/" + "#".repeat(17), X - 4)));
        assertSame(Blocks.AIR, block(X - 4, 65, -297));
        assertEquals(10, count(c[0], Items.COBBLESTONE));
        // "###/#.#/###" has 3 + 2 + 3 = 8 marks. The rows map to y 64, 65 and 66, leaving air only
        // at (X+3, 65). 10 - 8 = 2 remain.
        assertEquals("SUCCESS blueprint placed=8 requested_marks=8 block=minecraft:cobblestone", invoke(c[0], owner, "build_blueprint", String.format(plan, "###/#.#/###", X + 2)));
        for (int dx = 0; dx < 3; dx++) for (int y = 64; y <= 66; y++) assertSame(dx == 1 && y == 65 ? Blocks.AIR : Blocks.COBBLESTONE, block(X + 2 + dx, y, -297));
        assertEquals(2, count(c[0], Items.COBBLESTONE));
    }

    @Test
    void lightAreaPutsATorchOnTheFloorAheadOrSaysItHasNoLight() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(-270, c);
        // With nothing held, asking for a lantern fails because none can be crafted either.
        assertEquals("FAILED no_light_source_and_cannot_craft=lantern", invoke(c[0], owner, "light_area", "{\"light\":\"lantern\"}"));
        give(c[0], Items.f_42000_, 4);
        Object[] at = StandInWorld.onServer(() -> new Object[] {c[0].m_20183_(), c[0].m_6350_(),
                AgentToolRuntime.invoke(c[0], owner, "light_area", "{\"light\":\"torch\"}").result()});
        // One light is placed 5 blocks ahead along the facing, on y 64, and one of the four
        // f_42000_ items is spent.
        assertEquals("SUCCESS lit=1 light=torch spacing=5", at[2]);
        BlockPos spot = ((BlockPos) at[0]).m_5484_((Direction) at[1], 5);
        assertSame(Blocks.TORCH, block(spot.m_123341_(), 64, spot.m_123343_()));
        assertEquals(3, count(c[0], Items.f_42000_));
    }

    @Test
    void tillAndPlantMakesFarmlandWithYoungWheat() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(-240, c);
        give(c[0], Items.f_42404_, 5);
        give(c[0], ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:wooden_hoe")), 1);
        // A radius of 4 covers 9 × 9 = 81 cells, all of which are tilled, and the 5 seeds given
        // are all planted.
        assertEquals("SUCCESS tilled=81 planted=5", invoke(c[0], owner, "till_and_plant", "{\"radius\":4}"));
        int young = StandInWorld.onServer(() -> {
            int n = 0;
            // The companion stands one block east of X at z -240, so the checked square X-3..X+5
            // by -244..-236 is its radius-4 area.
            for (int x = X - 3; x <= X + 5; x++) for (int z = -244; z <= -236; z++) {
                if (StandInWorld.LEVEL.m_8055_(new BlockPos(x, 64, z)) == Blocks.f_50092_.m_49966_() && StandInWorld.LEVEL.m_8055_(new BlockPos(x, 63, z)).m_60734_() == Blocks.f_50093_) n++;
            }
            return n;
        });
        assertEquals(5, young);
        // Every f_42404_ item is planted, so none remain.
        assertEquals(0, count(c[0], Items.f_42404_));
    }

    @Test
    void farmAreaHarvestsCollectsAndReplantsFromSeeds() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(-210, c);
        // both crops next to the companion and away from the owner, so their scattered drops stay in its pickup reach
        BlockPos wheat = new BlockPos(X + 2, 64, -210), beet = new BlockPos(X + 1, 64, -209);
        StandInWorld.onServer(() -> {
            // The owner is moved to X - 2.5 so that the drops near the companion are not collected
            // by the owner.
            owner.m_6034_(X - 2.5, 64, -209.5);
            for (BlockPos p : new BlockPos[] {wheat, beet}) StandInWorld.LEVEL.m_46597_(p.m_7495_(), Blocks.f_50093_.m_49966_());
            // One crop is set at age 7 and the other at age 3 through m_52289_, each on the block
            // set just below it.
            StandInWorld.LEVEL.m_46597_(wheat, ((CropBlock) Blocks.f_50092_).m_52289_(7));
            StandInWorld.LEVEL.m_46597_(beet, ((CropBlock) Blocks.f_50444_).m_52289_(3));
            return null;
        });
        give(c[0], Items.f_42404_, 1);
        give(c[0], Items.f_42733_, 1);
        // Both crops are harvested and then replanted from the single seed of each kind given
        // above.
        assertEquals("SUCCESS harvested=2 replanted=2 radius=5", invoke(c[0], owner, "farm_area", "{\"radius\":5}"));
        // Replanting leaves each block in its m_49966_ state.
        assertSame(Blocks.f_50092_.m_49966_(), StandInWorld.onServer(() -> StandInWorld.LEVEL.m_8055_(wheat)));
        assertSame(Blocks.f_50444_.m_49966_(), StandInWorld.onServer(() -> StandInWorld.LEVEL.m_8055_(beet)));
        // The drops are picked up over later ticks, so the test waits up to 15,000 ms for one of
        // each.
        StandInWorld.waitFor(() -> count(c[0], Items.WHEAT) == 1 && count(c[0], Items.f_42733_) == 1, 15_000, "the drops to be collected");
        // A second run right away finds nothing mature to harvest.
        assertEquals("FAILED no_mature_vanilla_crops_harvested radius=5", invoke(c[0], owner, "farm_area", "{\"radius\":5}"));
    }

    @Test
    void canceledPlaceAndBreakEventsLeaveWorldAndInventoryAlone() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = area(VETO_Z, c);
        BlockPos wheat = new BlockPos(X + 2, 64, VETO_Z);
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(wheat, ((CropBlock) Blocks.f_50092_).m_52289_(7)));
        give(c[0], Items.COBBLESTONE, 5);
        // Every spot is vetoed, so placement fails with no_valid_spot and all 5 cobblestone are
        // kept.
        assertEquals("FAILED no_valid_spot block=cobblestone", invoke(c[0], owner, "place_block", "{\"block\":\"cobblestone\",\"count\":3}"));
        assertEquals(5, count(c[0], Items.COBBLESTONE));
        // The canceled break event leaves the crop in place, and it still passes m_52307_
        // afterwards.
        assertEquals("FAILED no_mature_vanilla_crops_harvested radius=5", invoke(c[0], owner, "farm_area", "{\"radius\":5}"));
        assertTrue(StandInWorld.onServer(() -> ((CropBlock) Blocks.f_50092_).m_52307_(StandInWorld.LEVEL.m_8055_(wheat))));
    }
}
