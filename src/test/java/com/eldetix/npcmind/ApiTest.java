/*
 * Checks the public API end to end on the shared StandInWorld server. submitTask and
 * submitAutonomousCycle queue work that runs off the server thread, and isBusy, keyed by the
 * companion's m_20148_, reports it while it lasts. A running task is not replaced by an autonomous
 * cycle. Submissions from a client-side level or with a player from another server are refused
 * with exact messages. A speech adapter, when set, receives what the companion says instead of the
 * owner. Tools registered by addons are called by the agent loop with JSON arguments, while badly
 * named or duplicate tools are refused at registration.
 */
package com.eldetix.npcmind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.api.NPCMindAPI;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.ModEntities;
import com.eldetix.npcmind.tool.AITool;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/**
 * Each test gets its own owner and companion at x 0.5, with z 20.5, 24.5 and 28.5 respectively.
 */
class ApiTest {

    @Test
    void submittedTaskRunsAsyncAndAutonomousCycleNeverPreemptsIt() {
        // The one-element array is an out parameter: ownerWithCompanion stores the companion it
        // creates there.
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(0.5, 20.5, c);
        // A request of only spaces is submitted, and the next line expects no work to be running.
        StandInWorld.onServer(() -> { NPCMindAPI.submitTask(c[0], owner, "   "); return null; });
        assertFalse(NPCMindAPI.isBusy(c[0].m_20148_()));
        // The cycle is submitted in the same server-thread call right after the task, while the
        // task is still running. Busy must still be true afterwards.
        assertTrue(StandInWorld.onServer(() -> {
            NPCMindAPI.submitTask(c[0], owner, "remember that the chest holds seeds");
            NPCMindAPI.submitAutonomousCycle(c[0], owner);
            return NPCMindAPI.isBusy(c[0].m_20148_());
        }));
        // The answer is said on the server thread after the task ends.
        StandInWorld.waitFor(() -> !NPCMindAPI.isBusy(c[0].m_20148_()) && owner.heard("step=remember result=RESULT remembered=true"), 30_000, "the task to end with its answer");
        // Once the task has ended, an autonomous cycle is accepted and marks the companion busy
        // again.
        assertTrue(StandInWorld.onServer(() -> { NPCMindAPI.submitAutonomousCycle(c[0], owner); return NPCMindAPI.isBusy(c[0].m_20148_()); }));
        StandInWorld.waitFor(() -> !NPCMindAPI.isBusy(c[0].m_20148_()), 30_000, "the autonomous cycle to end");
        // Across the task and the cycle, exactly one owner line contains "Done.". On failure, the
        // message lists every line heard.
        assertEquals(1, owner.lines.stream().filter(l -> l.contains("Done.")).count(), owner.lines.toString());
    }

    @Test
    void submissionsFromAClientLevelOrAnotherServerAreRefused() throws Exception {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(0.5, 24.5, c);
        // The anonymous Level is built with true as its second argument, which is the client-level
        // case this test covers.
        CompanionEntity onClient = ModEntities.COMPANION.get().create(new Level(Level.OVERWORLD, true) {});
        IllegalStateException client = assertThrows(IllegalStateException.class, () -> NPCMindAPI.submitTask(onClient, owner, "mine"));
        assertEquals("NPC Mind AI tasks must be submitted from the logical server.", client.getMessage());
        // A second server in its own temporary directory supplies a player that does not belong to
        // the companion's server.
        MinecraftServer other = new MinecraftServer(Files.createTempDirectory("other-server"));
        ServerLevel otherLevel = new ServerLevel(other, Level.OVERWORLD);
        ServerPlayer stranger = new ServerPlayer(other, otherLevel, java.util.UUID.randomUUID(), "Stranger");
        IllegalArgumentException foreign = assertThrows(IllegalArgumentException.class, () -> NPCMindAPI.submitAutonomousCycle(c[0], stranger));
        assertEquals("The player and companion must belong to the same Minecraft server.", foreign.getMessage());
        // After both refusals, the companion is not busy, so neither call queued any work.
        assertFalse(NPCMindAPI.isBusy(c[0].m_20148_()));
    }

    @Test
    void speechAdapterReceivesWhatTheCompanionSaysAndAddonToolsRunThroughTheLoop() {
        List<String> spoken = new CopyOnWriteArrayList<>();
        List<String> flareArgs = new CopyOnWriteArrayList<>();
        // The addon tool records every argument string it receives and answers with SUCCESS
        // followed by those arguments.
        NPCMindAPI.registerTool(new AITool() {
            public String name() { return "signal_flare"; }
            public String description() { return "Fire a signal flare into the sky at a height."; }
            public String schema() { return "{\"height\":number}"; }
            public String execute(CompanionEntity c, ServerPlayer p, String args) { flareArgs.add(args); return "SUCCESS flare fired " + args; }
        });
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = StandInWorld.ownerWithCompanion(0.5, 28.5, c);
        // While the adapter is set, everything the companion says goes into spoken. The finally
        // block resets the adapter to null even if the wait fails.
        NPCMindAPI.setSpeechAdapter((companion, player, message) -> spoken.add(message));
        try {
            StandInWorld.onServer(() -> { c[0].ask("fire a signal flare 30 high"); return null; });
            StandInWorld.waitFor(() -> spoken.stream().anyMatch(s -> s.contains("Done.")), 30_000, "the answer through the adapter");
        } finally {
            NPCMindAPI.setSpeechAdapter(null);
        }
        // Exactly one call reached the tool, with the 30 from the request turned into the JSON
        // {"height":30}.
        assertEquals(List.of("{\"height\":30}"), flareArgs);
        // With the adapter set, the owner did not hear the answer.
        assertFalse(owner.heard("Done."), owner.lines.toString());
        AITool bad = new AITool() {
            public String name() { return "bad name"; }
            public String description() { return "x"; }
            public String schema() { return "{}"; }
            public String execute(CompanionEntity c, ServerPlayer p, String a) { return ""; }
        };
        // A name containing a space is refused with this exact message.
        assertEquals("Tool names may contain only letters, digits, and underscores",
                assertThrows(IllegalArgumentException.class, () -> NPCMindAPI.registerTool(bad)).getMessage());
        AITool duplicate = new AITool() {
            public String name() { return "move_to"; }
            public String description() { return "x"; }
            public String schema() { return "{}"; }
            public String execute(CompanionEntity c, ServerPlayer p, String a) { return ""; }
        };
        // A name that is already registered, move_to here, is refused.
        assertEquals("An AI tool named 'move_to' is already registered",
                assertThrows(IllegalArgumentException.class, () -> NPCMindAPI.registerTool(duplicate)).getMessage());
    }
}
