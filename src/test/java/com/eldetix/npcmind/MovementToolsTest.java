/*
 * Drives the companion's movement tools through AgentToolRuntime.invoke, and in one case
 * StructureTravelController directly, on the shared StandInWorld server. Each test builds its own
 * floor at a distinct z from 120 to 720. Tool calls run as server tasks and return a status
 * string. Longer actions are awaited from the test thread by polling TaskManager or the
 * companion's position with waitFor. A test removes its companion and owner only when every
 * assertion before that passes.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.advanced.StructureTravelController;
import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;
import com.eldetix.npcmind.tool.impl.StructureSearchTool;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import org.junit.jupiter.api.Test;

/** Movement, following, exploration and structure search, each on its own stone floor around x=1600. */
class MovementToolsTest {
    /**
     * Far from StandInWorld's own floor, which spans -48..48, and from VillagerTradeTest's scenes
     * at x=-470.
     */
    private static final int X = 1600;

    /** A stone floor of 81 by 81 at y=63 around (X, z), the owner at the centre and the companion one block east. */
    private static StandInWorld.Owner site(int z, CompanionEntity[] c) {
        // Covers X-40..X+40 on each axis, 81 × 81 = 6561 positions at y=63, so targets such as
        // X+8, X+12 and X-11 all stand on it.
        StandInWorld.onServer(() -> {
            for (int dx = -40; dx <= 40; dx++) for (int dz = -40; dz <= 40; dz++)
                StandInWorld.LEVEL.m_46597_(new BlockPos(X + dx, 63, z + dz), Blocks.f_50069_.m_49966_());
            return null;
        });
        // The owner lands on the centre of block (X, z) and the companion at X+1.5, the start
        // point that several tests measure from.
        return StandInWorld.ownerWithCompanion(X + 0.5, z + 0.5, c);
    }

    private static String invoke(CompanionEntity c, StandInWorld.Owner owner, String tool, String args) {
        // Runs the tool as a server task and keeps only the result string of what invoke returns.
        return StandInWorld.onServer(() -> AgentToolRuntime.invoke(c, owner, tool, args).result());
    }

    private static double distance(CompanionEntity c, double x, double z) {
        // Two-dimensional distance from the point, read on the server thread, so the companion's
        // height does not count.
        return StandInWorld.onServer(() -> Math.hypot(c.m_20185_() - x, c.m_20189_() - z));
    }

    private static void remove(CompanionEntity c, StandInWorld.Owner owner) {
        // Calls m_146870_ on both entities within one server task.
        StandInWorld.onServer(() -> { c.m_146870_(); owner.m_146870_(); return null; });
    }

    @Test
    void moveToWalksToTheTargetAndRefusesWaterAndFarTargets() {
        int z = 320;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        // Water one block above the floor at (X-4, 64, z-4) makes that target the hazardous case
        // for smart_navigate.
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(new BlockPos(X - 4, 64, z - 4), Blocks.WATER.m_49966_()));
        assertEquals("DENIED hazardous_target", invoke(c[0], owner, "smart_navigate", "{\"x\":" + (X - 4) + ",\"y\":64,\"z\":" + (z - 4) + "}"));
        // A target 300 blocks east is refused as too far, while the accepted target below is only
        // hypot(8, 8) ≈ 11.3 blocks away.
        assertEquals("FAILED target_too_far", invoke(c[0], owner, "move_to", "{\"x\":" + (X + 300) + ",\"y\":64,\"z\":" + z + "}"));
        String started = invoke(c[0], owner, "move_to", "{\"x\":" + (X + 8) + ",\"y\":64,\"z\":" + (z + 8) + "}");
        assertTrue(started.startsWith("STARTED action_id=") && started.contains("move_to"), started);
        // Each check is its own server task and is repeated every 50 ms until TaskManager reports
        // no active task, failing after 30 seconds.
        StandInWorld.waitFor(() -> !StandInWorld.onServer(() -> TaskManager.isActive(c[0])), 30_000, "the move to end");
        // The expected text embeds BlockPos's string form of the target, so it must match the
        // move's own result format exactly.
        assertEquals("SUCCESS reached " + new BlockPos(X + 8, 64, z + 8), StandInWorld.onServer(() -> TaskManager.takeLastResult(c[0])));
        // Block (X+8, z+8) has its centre at X+8.5, z+8.5; being within 1.5 blocks of it counts as
        // arrived.
        assertTrue(distance(c[0], X + 8.5, z + 8.5) <= 1.5);
        remove(c[0], owner);
    }

    @Test
    void followOwnerKeepsUpUntilSwitchedOff() {
        int z = 420;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        assertEquals("RESULT follow_enabled=true", invoke(c[0], owner, "follow_owner", "{\"enabled\":true}"));
        // Moves the owner 12 blocks east of its start, and following must bring the companion to
        // within 4 blocks of it.
        StandInWorld.onServer(() -> { owner.m_6034_(X + 12.5, 64, z + 0.5); return null; });
        StandInWorld.waitFor(() -> distance(c[0], X + 12.5, z + 0.5) <= 4, 20_000, "the companion to follow");
        assertEquals("RESULT follow_enabled=false", invoke(c[0], owner, "follow_owner", "{\"enabled\":false}"));
        StandInWorld.onServer(() -> { owner.m_6034_(X - 11.5, 64, z + 0.5); return null; });
        // With following off, the owner jumps 24 blocks west (from X+12.5 to X-11.5), and the
        // companion may close at most half a block over the next 2 seconds.
        double before = distance(c[0], X - 11.5, z + 0.5);
        try { Thread.sleep(2_000); } catch (InterruptedException e) { throw new AssertionError(e); }
        assertTrue(distance(c[0], X - 11.5, z + 0.5) >= before - 0.5, "the companion kept following");
        remove(c[0], owner);
    }

    @Test
    void exploreModeHeadsForAnUnvisitedSpotAndRecordsIt() {
        int z = 220;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        assertEquals("RESULT enabled=true", invoke(c[0], owner, "explore_mode", "{\"enabled\":true}"));
        // The companion starts at X+1.5, so being 8 blocks from there shows it set off on its own.
        StandInWorld.waitFor(() -> distance(c[0], X + 1.5, z + 0.5) >= 8, 20_000, "the companion to set off");
        String memory = StandInWorld.onServer(() -> c[0].getWorldMemory().summary());
        // The world-memory summary must name an overworld exploration target and a visited chunk
        // count other than zero.
        assertTrue(memory.contains("[exploration_target@minecraft:overworld:") && !memory.contains("visited_chunks=0"), memory);
        assertEquals("RESULT enabled=false", invoke(c[0], owner, "explore_mode", "{\"enabled\":false}"));
        remove(c[0], owner);
    }

    @Test
    void searchStructureReportsAVillageAndTravelsThere() {
        int z = 120;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        String none = invoke(c[0], owner, "search_structure", "{\"structure\":\"stronghold\"}");
        // No stronghold exists yet, so the search answers with a started discovery rather than a
        // location.
        assertTrue(none.startsWith("STARTED structure_discovery structure=stronghold"), none);
        // Turns explore mode off; the result of this call is not checked.
        invoke(c[0], owner, "explore_mode", "{\"enabled\":false}");
        // The village box spans X+32..X+40, 63..65 and z..z+8, so its centre is (X+36, 64, z+4),
        // which the next assertion expects.
        StandInWorld.onServer(() -> { StandInWorld.LEVEL.placeStructureStart(BuiltinStructures.f_209864_, new BoundingBox(X + 32, 63, z, X + 40, 65, z + 8)); return null; });
        String found = invoke(c[0], owner, "search_structure", "{\"structure\":\"village\",\"go\":true}");
        // The distance is consistent with the companion's block at X+1: 35 east and 4 south gives
        // about 35.2, reported as 35; go=true appends the STARTED part after the bar.
        assertTrue(found.startsWith("SUCCESS structure=village actual=minecraft:village_plains x=" + (X + 36) + " y=64 z=" + (z + 4) + " distance=35 | STARTED"), found);
        // The stronghold asked for first turns up now, but the village search has replaced that request.
        StandInWorld.onServer(() -> { StandInWorld.LEVEL.placeStructureStart(BuiltinStructures.f_209855_, new BoundingBox(X - 40, 63, z - 8, X - 32, 65, z)); return null; });
        // Arrival counts when the companion is within 3 blocks of the centre of block (X+36, z+4).
        StandInWorld.waitFor(() -> distance(c[0], X + 36.5, z + 4.5) <= 3, 30_000, "the companion to reach the village");
        assertFalse(StandInWorld.onServer(() -> c[0].getWorldMemory().summary()).contains("visited_chunks=0"));
        remove(c[0], owner);
    }

    @Test
    void searchStructureStopsAtAMineshaftBelowItsFeet() {
        int z = 520;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        // The box X+4..X+10, 20..40, z..z+6 lies under the floor, and its centre (X+7, 30, z+3) is
        // the position the search must report.
        StandInWorld.onServer(() -> { StandInWorld.LEVEL.placeStructureStart(BuiltinStructures.f_209846_, new BoundingBox(X + 4, 20, z, X + 10, 40, z + 6)); return null; });
        String found = invoke(c[0], owner, "search_structure", "{\"structure\":\"mineshaft\"}");
        assertTrue(found.startsWith("SUCCESS structure=mineshaft actual=minecraft:mineshaft x=" + (X + 7) + " y=30 z=" + (z + 3)), found);
        // The condition itself calls takeLastResult, so once it passes the move's result has been
        // taken; the null expected below means no further move finished afterwards.
        StandInWorld.waitFor(() -> StandInWorld.onServer(() -> !TaskManager.isActive(c[0]) && TaskManager.takeLastResult(c[0]) != null), 20_000, "the move to end");
        // One second in which a repeated move would have time to start.
        try { Thread.sleep(1_000); } catch (InterruptedException e) { throw new AssertionError(e); }
        assertEquals("IDLE null", StandInWorld.onServer(() -> TaskManager.status(c[0]) + " " + TaskManager.takeLastResult(c[0])), "the move was sent again");
        remove(c[0], owner);
    }

    @Test
    void structureTravelRefusedOnWaterIsNotTakenUpLater() {
        int z = 720;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        BlockPos target = new BlockPos(X + 30, 64, z);
        // The water goes on the target block itself, so start refuses it.
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(target, Blocks.WATER.m_49966_()));
        String refused = StandInWorld.onServer(() -> StructureTravelController.start(c[0], target, "monument"));
        assertTrue(refused.startsWith("DENIED hazardous_target"), refused);
        // Clearing the water afterwards shows whether the refused request was kept and retried
        // once the target became passable.
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(target, Blocks.AIR.m_49966_()));
        try { Thread.sleep(1_000); } catch (InterruptedException e) { throw new AssertionError(e); }
        // After a second the companion must still be within 1 block of its start at X+1.5.
        assertTrue(distance(c[0], X + 1.5, z + 0.5) < 1, "the companion set off for the refused target");
        remove(c[0], owner);
    }

    @Test
    void findKeepsToItsRadiusInBlocks() {
        int z = 620;
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(z, c);
        // The village centre is (X+304, 64, z+4), about 303 blocks from the companion.
        StandInWorld.onServer(() -> { StandInWorld.LEVEL.placeStructureStart(BuiltinStructures.f_209864_, new BoundingBox(X + 300, 63, z, X + 308, 65, z + 8)); return null; });
        // A radius of 100 misses the village and 400 finds it, so the radius is counted in blocks;
        // read as chunks, 100 would reach 1600 blocks and find it.
        assertNull(StandInWorld.onServer(() -> StructureSearchTool.find(c[0], "village", 100)));
        assertEquals(new BlockPos(X + 304, 64, z + 4), StandInWorld.onServer(() -> StructureSearchTool.find(c[0], "village", 400)));
        remove(c[0], owner);
    }
}
