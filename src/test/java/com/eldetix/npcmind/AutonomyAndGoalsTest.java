/*
 * Drives goal, resource, autonomy, routine, team and journal tools the way the agent loop calls
 * them, through AgentToolRuntime.invoke, checking the exact result strings. Tests that share a
 * world run on the StandInWorld server thread, with owners spread along z 440.5 at x -420.5 to
 * -340.5 over a shared floor. The routine tests build a private server instead and tick it by
 * hand, so counts of ticks, decisions and task states depend only on those ticks. Goal steps and
 * completion are gated on SUCCESS entries in the companion's decision journal, and reservations
 * keep crafting from using reserved stock.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentEngine;
import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Goals, the resource ledger, autonomy, the daily routine and suggestions, teams and journals (area x=-440..-300, z=440). */
class AutonomyAndGoalsTest {

    /**
     * Calls the tool on the current thread and returns only the result text.
     */
    private static String call(CompanionEntity c, ServerPlayer p, String tool, String args) {
        return AgentToolRuntime.invoke(c, p, tool, args).result();
    }

    /**
     * Wraps call so that it runs on the shared server's thread.
     */
    private static String onServer(CompanionEntity c, ServerPlayer p, String tool, String args) {
        return StandInWorld.onServer(() -> call(c, p, tool, args));
    }

    /**
     * Only the first empty slot gets the stack. If no slot is empty, nothing is given and no error
     * is raised.
     */
    private static void give(CompanionEntity c, Item item, int count) {
        for (int i = 0; i < c.getCompanionInventory().m_6643_(); i++) {
            if (c.getCompanionInventory().m_8020_(i).m_41619_()) {
                c.getCompanionInventory().m_6836_(i, new ItemStack(item, count));
                return;
            }
        }
    }

    /** A server of its own, ticked by hand, with a grass floor around x=-440 and the owner there. */
    private static StandInWorld.Owner privateWorld(CompanionEntity[] companion) throws Exception {
        // The private server is never started, so it advances only through tick. This keeps tick
        // counts exact for the routine tests.
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("autonomy"));
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        // A 21 by 21 floor at y 63 covers x -450..-430 and z 430..450. Both the owner at -440.5
        // and the companion at -439.5 stand on it.
        for (int x = -450; x <= -430; x++) for (int z = 430; z <= 450; z++) level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_());
        StandInWorld.Owner owner = StandInWorld.owner(server, level, -440.5, 440.5);
        companion[0] = StandInWorld.companion(level, owner, -439.5, 440.5);
        return owner;
    }

    /** Ticks by hand, giving the agent loop's worker threads time to hand their tasks to the server. */
    private static void tick(ServerPlayer owner, int ticks) throws Exception {
        for (int i = 0; i < ticks; i++) {
            // Each pass calls tickServer on the owner's f_8924_ and then sleeps 1 ms, so
            // tick(owner, 1250) takes at least about 1.25 seconds.
            owner.f_8924_.tickServer();
            Thread.sleep(1);
        }
    }

    @BeforeAll
    static void floor() {
        // The floor spans x -430..-330 and z 437..443, under every shared-world owner in this
        // class (x -420.5 to -340.5, z 440.5).
        StandInWorld.onServer(() -> {
            for (int x = -430; x <= -330; x++) for (int z = 437; z <= 443; z++) StandInWorld.LEVEL.m_46597_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_());
            return null;
        });
    }

    @Test
    void aLongTermGoalStartsStepsOnlyAfterASuccessCompletesAndCancels() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(-420.5, 440.5, c);
        // Starting without a title, or stepping with no goal, each returns an ERROR before any
        // goal exists.
        assertEquals("ERROR title_required", onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"start\"}"));
        assertEquals("ERROR no_active_goal", onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"step\"}"));
        String started = onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"start\",\"title\":\"build a base\",\"steps\":[\"gather wood\",\"build walls\"]}");
        // A new goal begins at step index 0, and current names its first step.
        assertTrue(started.startsWith("RESULT goal_started=true status=ACTIVE,title=build a base,step=0,current=gather wood"), started);
        assertTrue(onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"status\"}").contains("status=ACTIVE,title=build a base"));
        // Stepping is denied until a SUCCESS has been recorded after the goal started.
        assertTrue(onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"step\"}").startsWith("DENIED goal_step_requires"));
        // The agent loop records each verified tool result in the decision journal; that opens the gate once.
        StandInWorld.onServer(() -> { c[0].getDecisions().record("agent_tool", "gather_wood", "SUCCESS"); return null; });
        // One recorded SUCCESS moves the goal from step 0 to step 1, "build walls".
        assertTrue(onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"step\"}").contains("step=1,current=build walls"));
        // The SUCCESS used by the step does not also allow completion; a second record is needed
        // first.
        assertTrue(onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"complete\"}").startsWith("DENIED goal_completion_requires"));
        StandInWorld.onServer(() -> { c[0].getDecisions().record("agent_tool", "build_pattern", "SUCCESS"); return null; });
        assertTrue(onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"complete\"}").startsWith("RESULT status=COMPLETED"));
        // A goal without steps can still be started and then cancelled.
        onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"start\",\"title\":\"mine\"}");
        assertTrue(onServer(c[0], owner, "manage_long_term_goal", "{\"action\":\"cancel\"}").startsWith("RESULT status=CANCELLED,title=mine"));
    }

    @Test
    void theLedgerShowsHeldLogs() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(-400.5, 440.5, c);
        StandInWorld.onServer(() -> { give(c[0], Items.OAK_LOG, 6); return null; });
        // With 6 logs held and nothing reserved, available equals total.
        assertEquals("RESULT item=minecraft:oak_log total=6 reserved=0 available=6",
                onServer(c[0], owner, "inspect_resource_ledger", "{\"item\":\"minecraft:oak_log\"}"));
    }

    @Test
    void aReservationWithoutNamespaceKeepsCraftingOffTheReservedLogs() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(-380.5, 440.5, c);
        StandInWorld.onServer(() -> { give(c[0], Items.OAK_LOG, 6); return null; });
        // Asking to reserve 10 against 6 fails and reserves nothing, so the next request for 4
        // succeeds.
        assertTrue(onServer(c[0], owner, "reserve_resource", "{\"item\":\"oak_log\",\"count\":10,\"action\":\"reserve\"}")
                .startsWith("FAILED insufficient_unreserved_real_stock available=6"));
        assertTrue(onServer(c[0], owner, "reserve_resource", "{\"item\":\"oak_log\",\"count\":4,\"action\":\"reserve\"}").startsWith("RESULT reserved=4"));
        // "oak_log" without a namespace resolves to minecraft:oak_log. The 4 reserved leave 6 - 4
        // = 2 available.
        assertEquals("RESULT item=minecraft:oak_log total=6 reserved=4 available=2",
                onServer(c[0], owner, "inspect_resource_ledger", "{\"item\":\"oak_log\"}"));
        // The request for 16 planks may use only the 2 unreserved logs. The 4 reserved logs must
        // still be held afterwards, and the craft result is the failure message if not.
        String craft = onServer(c[0], owner, "craft_item", "{\"output\":\"minecraft:oak_planks\",\"count\":16}");
        int logs = StandInWorld.onServer(() -> c[0].getCompanionInventory().m_18947_(Items.OAK_LOG));
        assertEquals(4, logs, craft);
        // Releasing the 4 leaves total 4 (2 were spent on crafting), reserved 0 and available 4.
        assertTrue(onServer(c[0], owner, "reserve_resource", "{\"item\":\"oak_log\",\"count\":4,\"action\":\"release\"}").startsWith("RESULT released=4"));
        assertEquals("RESULT item=minecraft:oak_log total=4 reserved=0 available=4",
                onServer(c[0], owner, "inspect_resource_ledger", "{\"item\":\"minecraft:oak_log\"}"));
    }

    @Test
    void theRoutineReasonsAtMostEvery600TicksMinesStoneAndGathersWoodUntil16Logs() throws Exception {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = privateWorld(c);
        // A mode name that is not known is refused with ERROR invalid_mode.
        assertTrue(call(c[0], owner, "manage_autonomy", "{\"action\":\"mode\",\"value\":\"warrior\"}").startsWith("ERROR invalid_mode"));
        // IDLE routes nothing, so the routine asks the model: at ticks 0, 600 and 1200, one tool each.
        call(c[0], owner, "manage_autonomy", "{\"action\":\"mode\",\"value\":\"IDLE\"}");
        // The request goes through ask. The loop ticks at most 3000 times, until the owner hears
        // the manage_autonomy step.
        c[0].ask("manage autonomy enable on");
        for (int i = 0; i < 3000 && !owner.heard("step=manage_autonomy"); i++) tick(owner, 1);
        assertTrue(owner.heard("step=manage_autonomy result=STARTED autonomy mode=IDLE"), owner.lines.toString());
        // Decisions are counted from here, so the enabling request itself is not included in the
        // expected 3.
        long before = c[0].getDecisions().sequence();
        tick(owner, 1250);
        // After the 1250 ticks, up to 2000 more are allowed for the last reasoning call to finish.
        for (int i = 0; i < 2000 && AgentEngine.isBusy(c[0].m_20148_()); i++) tick(owner, 1);
        assertEquals(3, c[0].getDecisions().sequence() - before, c[0].getDecisions().summary());
        // A block is set at -437, 64, 442, two to three blocks from the companion, for the MINER
        // mode to go after.
        owner.m_284548_().m_46597_(new BlockPos(-437, 64, 442), Blocks.f_50069_.m_49966_());
        call(c[0], owner, "manage_autonomy", "{\"action\":\"mode\",\"value\":\"MINER\"}");
        tick(owner, 1);
        // A single tick after switching mode is enough: a task is RUNNING and the owner has heard
        // the gather_resources status.
        assertTrue(TaskManager.status(c[0]).contains("RUNNING") && owner.heard("Status: gather_resources."), owner.lines.toString());
        // The task is cancelled so that the next mode starts from IDLE.
        TaskManager.cancelCurrentTask(c[0]);
        // The same spot now holds an oak log for ENGINEER to gather.
        owner.m_284548_().m_46597_(new BlockPos(-437, 64, 442), Blocks.OAK_LOG.m_49966_());
        call(c[0], owner, "manage_autonomy", "{\"action\":\"mode\",\"value\":\"ENGINEER\"}");
        tick(owner, 1);
        assertTrue(TaskManager.status(c[0]).contains("RUNNING"), TaskManager.status(c[0]));
        TaskManager.cancelCurrentTask(c[0]);
        // With 16 logs held, ENGINEER stops gathering wood.
        give(c[0], Items.OAK_LOG, 16);
        call(c[0], owner, "manage_autonomy", "{\"action\":\"mode\",\"value\":\"ENGINEER\"}");
        tick(owner, 1);
        // With 16 logs held, the ENGINEER mode starts nothing, so the status is IDLE.
        assertEquals("IDLE", TaskManager.status(c[0]));
    }

    @Test
    void theDailyRoutineRecordsItsLabelAndAStaleGoalIsSuggested() throws Exception {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = privateWorld(c);
        // The companion is given 8 of f_42000_ before the routine runs.
        give(c[0], Items.f_42000_, 8);
        call(c[0], owner, "manage_long_term_goal", "{\"action\":\"start\",\"title\":\"build a base\"}");
        call(c[0], owner, "manage_autonomy", "{\"action\":\"mode\",\"value\":\"IDLE\"}");
        call(c[0], owner, "manage_autonomy", "{\"action\":\"enable\",\"value\":\"on\"}");
        // After 420 ticks with autonomy on and a goal active, the routine's label is in world
        // memory. The position -440,64,440 is the companion's block: -439.5 and 440.5 round down
        // to -440 and 440, standing at y 64 on the floor at 63.
        tick(owner, 420);
        assertTrue(c[0].getWorldMemory().summary().contains("[daily_routine@minecraft:overworld:-440,64,440 note=resume_goal]"),
                c[0].getWorldMemory().summary());
        // Autonomy is switched off before the 1450 further ticks, and the goal is left active and
        // untouched.
        call(c[0], owner, "manage_autonomy", "{\"action\":\"disable\",\"value\":\"off\"}");
        tick(owner, 1450);
        // The owner must hear the Arabic suggestion about the ongoing goal.
        assertTrue(owner.heard("لدي هدف مستمر"), owner.lines.toString());
    }

    @Test
    void twoCompanionsInTeamRedCountEachOther() {
        CompanionEntity[] a = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(-360.5, 440.5, a);
        // b is created on the server thread, two blocks east of a.
        CompanionEntity b = StandInWorld.onServer(() -> StandInWorld.companion(StandInWorld.LEVEL, owner, -358.5, 440.5));
        // b joins red first with a blank role, so its role is unassigned and members=0 because a
        // is not in the team yet. When a then joins as miner, members=1 counts b.
        assertEquals("RESULT teamId=red,role=unassigned members=0", onServer(b, owner, "manage_companion_team", "{\"team_id\":\"red\",\"role\":\" \"}"));
        assertEquals("RESULT teamId=red,role=miner members=1", onServer(a[0], owner, "manage_companion_team", "{\"team_id\":\"red\",\"role\":\"miner\"}"));
    }

    @Test
    void planFailuresAndVerifiedClaimsShowInTheStateAndTheReport() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(-340.5, 440.5, c);
        // The failed plan is recorded, then later shows up both in the AI state and in the daily
        // report.
        assertEquals("RESULT recorded_failure=true", onServer(c[0], owner, "record_plan_failure", "{\"plan\":\"bridge the river\",\"reason\":\"no planks\"}"));
        // A claim made only of white space is refused.
        assertEquals("ERROR claim_required", onServer(c[0], owner, "record_verification", "{\"status\":\"verified\",\"claim\":\" \"}"));
        assertTrue(onServer(c[0], owner, "record_verification", "{\"status\":\"verified\",\"claim\":\"iron is at 12 40 7\"}").contains("verified=[iron is at 12 40 7]"));
        String state = onServer(c[0], owner, "inspect_ai_state", "{}");
        // The verified claim appears under EXPERIMENTS, and the plan failure appears as a decision
        // with its reason as the outcome.
        assertTrue(state.contains("EXPERIMENTS=verified=[iron is at 12 40 7]") && state.contains("decision=bridge the river outcome=no planks"), state);
        assertTrue(onServer(c[0], owner, "daily_report", "{}").contains("recent_failures=[PLAN=bridge the river reason=no planks]"));
    }
}
