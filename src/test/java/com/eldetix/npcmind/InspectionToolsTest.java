/*
 * Calls each read-only companion tool, plus remember, mine_block and task_status, through
 * AgentToolRuntime and checks the exact text it returns against a world set up for that test. spot
 * lays a grass floor at one of several z offsets 40 apart, puts the owner at its centre and fills
 * the shared c array with the companion, so spot must run before run in each test. run invokes a
 * tool on the server thread and returns only its result; set places blocks and can charge their
 * energy storage. The last test feeds every tool arguments its schema rejects and expects a FAILED
 * invalid_arguments reason for each.
 */
package com.eldetix.npcmind;

import static com.eldetix.npcmind.StandInWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.memory.MemoryStore;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import org.junit.jupiter.api.Test;

/** The companion's read-only tools, each called as the loop calls it, against a world built for it (around x=1400, z=0..280). */
class InspectionToolsTest {
    private static final int X = 1400, Z = 0;
    /**
     * Instance field: with JUnit's default of one instance per test method, each test gets its own
     * array, which spot fills and run reads.
     */
    private final CompanionEntity[] c = new CompanionEntity[1];

    /** A grass floor 33 wide around (X, Z+dz), the owner on it (looking south) and the companion one block east. */
    private StandInWorld.Owner spot(int dz) {
        // The floor spans 33 blocks each way at y 63. Tests use offsets 40 apart, so their floors
        // never overlap.
        StandInWorld.onServer(() -> {
            for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) StandInWorld.LEVEL.m_46597_(new BlockPos(X + x, 63, Z + dz + z), Blocks.f_50440_.m_49966_());
            return null;
        });
        // Placed at the block centre, the owner stands at (X, 64, Z+dz) and the companion lands at
        // X+1, the position describe_location reports.
        return StandInWorld.ownerWithCompanion(X + 0.5, Z + dz + 0.5, c);
    }

    private String run(StandInWorld.Owner owner, String tool, String args) {
        return StandInWorld.onServer(() -> AgentToolRuntime.invoke(c[0], owner, tool, args).result());
    }


    /**
     * Must run on the server thread, so callers wrap it in onServer. When energy is above zero,
     * the block at pos must expose the Forge energy capability, or orElse(null) leaves nothing to
     * call receiveEnergy on. Passing false means the energy is really stored, not simulated.
     */
    private static void set(int x, int y, int z, net.minecraft.world.level.block.Block block, int energy) {
        BlockPos pos = new BlockPos(x, y, z);
        StandInWorld.LEVEL.m_46597_(pos, block.m_49966_());
        if (energy > 0) StandInWorld.LEVEL.m_7702_(pos).getCapability(ForgeCapabilities.ENERGY).orElse(null).receiveEnergy(energy, false);
    }

    @Test
    void inventoriesEquipmentAndHealthAreReadFromTheLiveEntities() {
        StandInWorld.Owner owner = spot(0);
        StandInWorld.onServer(() -> {
            // The owner gets bread and a sword. The companion gets cobblestone in its bag, a sword
            // in the main hand and a helmet on the head, all before any tool reads them.
            owner.m_150109_().add(new ItemStack(Items.BREAD, 3));
            owner.m_150109_().add(new ItemStack(item("iron_sword")));
            ((SimpleContainer) c[0].getCompanionInventory()).m_19173_(new ItemStack(Items.COBBLESTONE, 5));
            c[0].m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("iron_sword")));
            c[0].m_8061_(EquipmentSlot.HEAD, new ItemStack(item("iron_helmet")));
            return null;
        });
        String inventory = run(owner, "inspect_inventory", "{}");
        // Player inventory lines read as slot=name id mod xcount, and both stacks must be listed
        // with their counts.
        assertTrue(inventory.startsWith("REAL_INVENTORY\n") && inventory.contains("=Bread id=minecraft:bread mod=minecraft x3\n")
                && inventory.contains("=Iron Sword id=minecraft:iron_sword mod=minecraft x1\n"), inventory);
        // The exact match shows the tool lists only non-empty slots: the five cobblestone went
        // into index 0 of an empty bag and nothing else appears.
        assertEquals("REAL_COMPANION_INVENTORY\n0=Cobblestone id=minecraft:cobblestone mod=minecraft x5\n", run(owner, "inspect_companion_inventory", "{}"));
        String equipment = run(owner, "inspect_equipment", "{\"slot\":\"all\"}");
        // The main-hand line comes first under MAIN, and armour lines follow with lowercase slot
        // names.
        assertTrue(equipment.startsWith("MAIN=minecraft:iron_sword name=Iron Sword count=1") && equipment.contains("\nhead=minecraft:iron_helmet "), equipment);
        // Health is set in the same server call as the tool, so no tick runs between them.
        String combat = StandInWorld.onServer(() -> { c[0].setHealth(14); return AgentToolRuntime.invoke(c[0], owner, "combat_status", "{}").result(); });
        // Health prints as a float over the maximum of 20.
        assertTrue(combat.startsWith("health=14.0/20.0\nmain=minecraft:iron_sword ") && combat.contains("\nhead=minecraft:iron_helmet "), combat);
    }

    @Test
    void nearbyEntitiesLocationAndBaseSiteDescribeTheWorldAround() {
        StandInWorld.Owner owner = spot(40);
        // A cow spawned at z+44.5, four blocks south of the owner at y 64.
        StandInWorld.onServer(() -> { Cow cow = EntityType.COW.create(StandInWorld.LEVEL); cow.m_6034_(X + 0.5, 64, Z + 44.5); return StandInWorld.LEVEL.m_7967_(cow); });
        String entities = run(owner, "inspect_nearby_entities", "{}");
        // The companion is listed first, and the cow appears with its block position.
        assertTrue(entities.startsWith("REAL_NEARBY_ENTITIES\nnpcmind:companion name=Steve") && entities.contains("\nminecraft:cow name=Cow pos=BlockPos{x=" + X + ", y=64, z=" + (Z + 44) + "}\n"), entities);
        String location = run(owner, "describe_location", "{}");
        // The exact position X+1 is the companion's block, while the nearest living entity is the
        // owner at X.
        assertTrue(location.startsWith("REAL_LOCATION\nexact_block_position=" + (X + 1) + ",64," + (Z + 40) + "\n") && location.contains("dimension=minecraft:overworld\nbiome=minecraft:plains\n")
                && location.contains("surface_block=block.minecraft.grass_block, block_above=block.minecraft.air\n") && location.contains("nearest_living=minecraft:player pos=" + X + ",64," + (Z + 40)), location);
        String site = run(owner, "evaluate_base_site", "{\"radius\":16}");
        // Checks only the prefix and the fact counts for a 16-block radius.
        assertTrue(site.startsWith("RESULT found=true dimension=minecraft:overworld position=BlockPos{") && site.contains(" facts=solid=49,fluid=0,villagers=0"), site);
    }

    @Test
    void lookBlockAndForgeEnergyRayTraceFromTheOwnersEyes() {
        StandInWorld.Owner owner = spot(80);
        // Nothing stands in the owner's line of sight on the bare floor, so a 6-block trace hits
        // nothing.
        assertEquals("RESULT no_block_hit=true", run(owner, "inspect_look_block", "{\"distance\":6}"));
        // A block three blocks south of the owner at y 65, head height, becomes the hit.
        StandInWorld.onServer(() -> { set(X, 65, Z + 83, Blocks.f_50069_, 0); return null; });
        assertEquals("RESULT block=Stone id=minecraft:stone mod=minecraft pos=BlockPos{x=" + X + ", y=65, z=" + (Z + 83) + "}", run(owner, "inspect_look_block", "{\"distance\":6}"));
        // Swapping in an energy cell charged with 500 makes the energy tool report stored and
        // maximum energy, plus both transfer flags, at the looked-at block.
        StandInWorld.onServer(() -> { set(X, 65, Z + 83, Blocks.ENERGY_CELL, 500); return null; });
        assertEquals("RESULT block_pos=BlockPos{x=" + X + ", y=65, z=" + (Z + 83) + "} energy=500/1000,receive=true,extract=true",
                run(owner, "inspect_forge_energy", "{\"target\":\"look_block\",\"distance\":6}"));
        // After this call on the owner the same trace misses again, so the target is recomputed
        // from the owner's current view on every call.
        StandInWorld.onServer(() -> { owner.m_146926_(-60); return null; });
        assertEquals("RESULT no_block_hit=true", run(owner, "inspect_look_block", "{\"distance\":6}"));
    }

    @Test
    void baseMaintenanceCountsEnergyBlocksAndTheLowOnes() {
        StandInWorld.Owner owner = spot(120);
        // Two cells within 12 blocks of the owner, one at 100 and one at 800 out of 1000.
        StandInWorld.onServer(() -> { set(X + 5, 64, Z + 122, Blocks.ENERGY_CELL, 100); set(X - 3, 64, Z + 117, Blocks.ENERGY_CELL, 800); return null; });
        // Both count as energy nodes, but only the one at 100 counts as low and appears in
        // details.
        assertEquals("RESULT energy_nodes=2 low_energy=1 details=BlockPos{x=" + (X + 5) + ", y=64, z=" + (Z + 122) + "}=100/1000;", run(owner, "inspect_base_maintenance", "{\"radius\":12}"));
    }

    @Test
    void registryPermissionsAndTaskStatusReportTheLiveState() {
        StandInWorld.Owner owner = spot(160);
        // Lists matching item ids with their display names, one per line, after a header echoing
        // kind and query.
        assertEquals("REGISTRY_SEARCH kind=item query=log\nminecraft:oak_log Oak Log\nminecraft:spruce_log Spruce Log\nminecraft:birch_log Birch Log\n",
                run(owner, "inspect_registry", "{\"kind\":\"item\",\"query\":\"log\"}"));
        // Default permissions allow everything except consuming rare items, dropping and
        // destroying.
        assertEquals("RESULT permissions=build=true mine=true farm=true trade=true craft=true consume_rare=false drop=false destroy=false",
                run(owner, "inspect_permissions", "{\"action\":\"status\"}"));
        StandInWorld.onServer(() -> { set(X + 3, 64, Z + 160, Blocks.f_50069_, 0); return null; });
        // mine_block only queues the work, so task_status must still show it RUNNING right after.
        assertTrue(run(owner, "mine_block", "{\"x\":" + (X + 3) + ",\"y\":64,\"z\":" + (Z + 160) + "}").startsWith("STARTED action_id="));
        String status = run(owner, "task_status", "{}");
        assertTrue(status.startsWith("action_id=") && status.contains(" RUNNING "), status);
        // Polled until the queue drains to IDLE, then the mined position is read back.
        StandInWorld.waitFor(() -> run(owner, "task_status", "{}").equals("IDLE"), 20_000, "the mining task to end");
        assertTrue(StandInWorld.onServer(() -> StandInWorld.LEVEL.m_8055_(new BlockPos(X + 3, 64, Z + 160)).m_60795_()));
    }

    @Test
    void aiStateWorldMemoryAndDailyReportShowWhatTheCompanionSawAndDid() {
        StandInWorld.Owner owner = spot(200);
        StandInWorld.onServer(() -> {
            // Thirty observations at x 0 to 29 fill the world memory before the ask, so newer
            // entries have to push some of them out.
            for (int i = 0; i < 30; i++) c[0].getWorldMemory().observe("earlier", "minecraft:overworld", new BlockPos(i, 64, 0), "", i);
            // A real ask runs the agent loop, which records a decision and its outcome.
            c[0].ask("inspect your companion inventory");
            return null;
        });
        StandInWorld.waitFor(() -> owner.heard("Done."), 30_000, "the answer");
        // The scene snapshot is recorded later than the answer, so the test polls for it.
        StandInWorld.waitFor(() -> run(owner, "inspect_world_memory", "{}").contains("scene_snapshot@"), 20_000, "a scene observation");
        String here = "@minecraft:overworld:" + (X + 1) + ",64," + (Z + 200);
        String memory = run(owner, "inspect_world_memory", "{}");
        // The memory must hold the companion's position note while the entry at x 5 is gone.
        assertTrue(memory.contains("[location" + here + " note=companion position]") && !memory.contains("earlier@minecraft:overworld:5,64,0"), memory);
        String state = run(owner, "inspect_ai_state", "{}");
        // The AI state shows the idle goal, the remaining earlier observations, the position note
        // and the decision.
        assertTrue(state.startsWith("GOAL=status=IDLE") && state.contains("\nWORLD=observations=[earlier@") && state.contains("[location" + here) && state.contains("decision=inspect_companion_inventory outcome=SUCCESS"), state);
        String report = run(owner, "daily_report", "{}");
        // The daily report carries the follow mode, the goal, the scene snapshot and the decision
        // together.
        assertTrue(report.startsWith("RESULT report={mode:FOLLOW,goal:status=IDLE") && report.contains("scene_snapshot" + here) && report.contains("decision=inspect_companion_inventory outcome=SUCCESS"), report);
    }

    @Test
    void rememberedFactReachesThePlannerMemoryAndSurvivesLoggingOutAndIn() {
        StandInWorld.Owner owner = spot(240);
        assertEquals("RESULT remembered=true", run(owner, "remember", "{\"fact\":\"base is at 10 64 10\"}"));
        // A fact made only of spaces is refused with a reason rather than stored.
        assertEquals("RESULT remembered=false reason=empty_fact", run(owner, "remember", "{\"fact\":\"  \"}"));
        // Stored facts reach the planner context with a MEMORY_FACT prefix.
        assertEquals("MEMORY_FACT: base is at 10 64 10", StandInWorld.onServer(() -> MemoryStore.context(owner)));
        // Removing the player empties the context, and adding the same player back restores the
        // fact, so it is kept outside the online player.
        StandInWorld.onServer(() -> { StandInWorld.SERVER.m_6846_().removePlayer(owner); return null; });
        assertEquals("", StandInWorld.onServer(() -> MemoryStore.context(owner)));
        StandInWorld.onServer(() -> { StandInWorld.SERVER.m_6846_().addPlayer(owner); return null; });
        assertEquals("MEMORY_FACT: base is at 10 64 10", StandInWorld.onServer(() -> MemoryStore.context(owner)));
    }

    @Test
    void eachToolRefusesArgumentsItsSchemaDoesNotAllow() {
        StandInWorld.Owner owner = spot(280);
        // Each row holds the tool, arguments it must refuse, and the reason expected after "FAILED
        // invalid_arguments ".
        String[][] mistakes = {
            {"inspect_inventory", "{\"slot\":1}", "unknown_argument=slot"}, {"inspect_companion_inventory", "{\"slot\":1}", "unknown_argument=slot"},
            {"inspect_equipment", "{\"slot\":\"feet\"}", "invalid_enum=slot"}, {"combat_status", "{\"target\":\"me\"}", "unknown_argument=target"},
            {"inspect_nearby_entities", "{\"radius\":\"far\"}", "invalid_type=radius:NUMBER"}, {"inspect_look_block", "{}", "missing_argument=distance"},
            {"describe_location", "{\"x\":1}", "unknown_argument=x"}, {"inspect_registry", "{\"kind\":\"mob\",\"query\":\"cow\"}", "invalid_enum=kind"},
            {"task_status", "{\"id\":1}", "unknown_argument=id"}, {"inspect_ai_state", "{\"section\":1}", "unknown_argument=section"},
            {"inspect_world_memory", "{\"x\":1}", "unknown_argument=x"}, {"daily_report", "{\"day\":1}", "unknown_argument=day"},
            {"remember", "{}", "missing_argument=fact"}, {"inspect_permissions", "{}", "missing_argument=action"},
            {"inspect_forge_energy", "{\"target\":\"hand\"}", "missing_argument=distance"}, {"inspect_base_maintenance", "{\"radius\":\"12\"}", "invalid_type=radius:NUMBER"},
            {"evaluate_base_site", "{\"radius\":true}", "invalid_type=radius:NUMBER"},
        };
        // The tool name is passed as the assertion message, so a failing row is easy to find.
        for (String[] m : mistakes) assertEquals("FAILED invalid_arguments " + m[2], run(owner, m[0], m[1]), m[0]);
        // None of the refusals reached the owner as a final answer.
        assertFalse(owner.heard("Done."));
    }
}
