/*
 * Runs the mining and gathering tools through AgentToolRuntime on cleared sites near x 360, one z
 * per test. These tools answer with STARTED and queue work in TaskManager. finish polls until the
 * queue is inactive and returns the last task result, then held polls the bag and hand until the
 * drops arrive. The last test also checks that ToolSelectionRouter maps a wood request to
 * gather_resources and that its arguments delegate to gather_wood.
 */
package com.eldetix.npcmind;

import static com.eldetix.npcmind.StandInWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.agent.ToolSelectionRouter;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.task.TaskManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Mining and gathering tools, each in its own patch of the shared world around x=360. */
class MiningToolsTest {
    private static final int X = 360;

    /** A stone floor at y=63 with air above, the owner at the centre and the companion one block east. */
    private static StandInWorld.Owner site(int z, CompanionEntity[] c) {
        // Each site resets a 25 by 25 area from y 63 to 70, floor at 63 and air above, so every
        // block above the floor is set by the test itself. Sites 30 apart never overlap.
        StandInWorld.onServer(() -> {
            for (int x = -12; x <= 12; x++) for (int dz = -12; dz <= 12; dz++) for (int y = 63; y <= 70; y++)
                StandInWorld.LEVEL.m_46597_(new BlockPos(X + x, y, z + dz), (y == 63 ? Blocks.f_50069_ : Blocks.AIR).m_49966_());
            return null;
        });
        return StandInWorld.ownerWithCompanion(X + 0.5, z + 0.5, c);
    }

    private static String invoke(CompanionEntity c, StandInWorld.Owner owner, String tool, String args) {
        return StandInWorld.onServer(() -> AgentToolRuntime.invoke(c, owner, tool, args).result());
    }

    /** Waits until the companion's task queue is empty and returns the last task's result. */
    private static String finish(CompanionEntity c) {
        // Polls TaskManager on the server thread for up to 60 s, then reads the last result.
        StandInWorld.waitFor(() -> !StandInWorld.onServer(() -> TaskManager.isActive(c)), 60_000, "the tasks to finish");
        return StandInWorld.onServer(() -> TaskManager.takeLastResult(c));
    }

    /**
     * Wraps itself in onServer, so tests call it directly.
     */
    private static void set(int x, int y, int z, Block block) {
        StandInWorld.onServer(() -> StandInWorld.LEVEL.m_46597_(new BlockPos(x, y, z), block.m_49966_()));
    }

    private static boolean air(int x, int y, int z) {
        return StandInWorld.onServer(() -> StandInWorld.LEVEL.m_8055_(new BlockPos(x, y, z)).m_60795_());
    }


    /** The count of an item in the companion's bag and hand (mining equips any stack over a bare hand). */
    private static int held(CompanionEntity c, String id) {
        Item item = item(id);
        return StandInWorld.onServer(() -> {
            int n = 0;
            // Sums every bag slot, then adds the main-hand stack if it is the same item: 3 raw
            // iron in the bag and 1 in the hand give 4.
            for (int i = 0; i < c.getCompanionInventory().m_6643_(); i++) {
                ItemStack s = c.getCompanionInventory().m_8020_(i);
                if (s.m_41720_() == item) n += s.m_41613_();
            }
            return c.m_21205_().m_41720_() == item ? n + c.m_21205_().m_41613_() : n;
        });
    }

    private static void tree(int x, int z) {
        // Four logs from y 64 to 67 under a 3 by 3 layer of leaves at y 68.
        for (int y = 64; y <= 67; y++) set(x, y, z, Blocks.OAK_LOG);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) set(x + dx, 68, z + dz, Blocks.OAK_LEAVES);
    }

    @Test
    void mineBlockEquipsThePickaxeAndCollectsCobblestone() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(0, c);
        // The pickaxe sits in slot 5 of the bag, not in the hand, so the tool has to equip it.
        StandInWorld.onServer(() -> { c[0].getCompanionInventory().m_6836_(5, new ItemStack(item("minecraft:stone_pickaxe"))); return null; });
        set(X + 3, 64, 0, Blocks.f_50069_);
        // Returns STARTED at once; the mining result only comes from finish.
        assertTrue(invoke(c[0], owner, "mine_block", "{\"x\":" + (X + 3) + ",\"y\":64,\"z\":0}").startsWith("STARTED"));
        assertTrue(finish(c[0]).startsWith("SUCCESS mined"));
        assertTrue(air(X + 3, 64, 0));
        ItemStack held = StandInWorld.onServer(() -> c[0].m_21205_());
        // The pickaxe must have moved from the bag into the main hand.
        assertEquals(item("minecraft:stone_pickaxe"), held.m_41720_());
        assertEquals(1, held.m_41773_());
        // The drop is picked up over later ticks, so the test polls for it.
        StandInWorld.waitFor(() -> held(c[0], "minecraft:cobblestone") == 1, 15_000, "the cobblestone");
    }

    @Test
    void mineBlockRefusesBedrockAndAnOfflineOwner() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(30, c);
        set(X + 2, 64, 30, Blocks.f_50752_);
        // The start result is ignored; the refusal shows only as the task's last result.
        invoke(c[0], owner, "mine_block", "{\"x\":" + (X + 2) + ",\"y\":64,\"z\":30}");
        assertEquals("FAILED block cannot be destroyed", finish(c[0]));
        // With a random UUID as owner, the passed player is no longer the companion's owner, so
        // the call is denied at once without queuing anything.
        StandInWorld.onServer(() -> { c[0].setOwner(UUID.randomUUID()); return null; });
        assertEquals("DENIED owner is not online", invoke(c[0], owner, "mine_block", "{\"x\":" + (X + 2) + ",\"y\":64,\"z\":30}"));
    }

    @Test
    void veinMiningCollectsTheVeinAndLeavesTheOreTouchingLava() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(60, c);
        StandInWorld.onServer(() -> { c[0].getCompanionInventory().m_6836_(0, new ItemStack(item("minecraft:stone_pickaxe"))); return null; });
        // Four ores in a row at z 60, plus a fifth at z 64 next to the block set at z 65.
        for (int x = 3; x <= 6; x++) set(X + x, 64, 60, Blocks.IRON_ORE);
        set(X + 3, 64, 64, Blocks.IRON_ORE);
        set(X + 3, 64, 65, Blocks.f_49991_);
        String r = invoke(c[0], owner, "smart_vein_mining", "{\"target\":\"minecraft:iron_ore\",\"collect\":true}");
        // The fifth ore is reported with hazard=true and left out, so only the four in the row are
        // started.
        assertTrue(r.contains("[" + (X + 3) + ",64,64 hazard=true]") && r.contains("started_safe_mining=4"), r);
        assertTrue(finish(c[0]).startsWith("SUCCESS mined"));
        for (int x = 3; x <= 6; x++) assertTrue(air(X + x, 64, 60));
        assertFalse(air(X + 3, 64, 64));
        // Four ores give four raw iron, counted across bag and hand.
        StandInWorld.waitFor(() -> held(c[0], "minecraft:raw_iron") == 4, 15_000, "4 raw iron");
    }

    @Test
    void gatherWoodCollectsEveryLogOfTheTree() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(90, c);
        tree(X - 3, 93);
        // The count of 4 matches the four logs of the tree and is echoed back as queued.
        assertEquals("STARTED gather_wood queued=4", invoke(c[0], owner, "gather_wood", "{\"count\":4}"));
        assertTrue(finish(c[0]).startsWith("SUCCESS mined"));
        for (int y = 64; y <= 67; y++) assertTrue(air(X - 3, y, 93), "log at y=" + y);
        StandInWorld.waitFor(() -> held(c[0], "minecraft:oak_log") == 4, 15_000, "4 oak logs");
    }

    @Test
    void gatherBlockCollectsDirt() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(120, c);
        for (int x = 3; x <= 6; x++) set(X + x, 64, 123, Blocks.f_50493_);
        // Four dirt blocks are placed but only 3 are asked for, so exactly three are queued and
        // three collected.
        assertEquals("STARTED gather_block block=dirt queued=3", invoke(c[0], owner, "gather_block", "{\"block\":\"dirt\",\"count\":3}"));
        assertTrue(finish(c[0]).startsWith("SUCCESS mined"));
        StandInWorld.waitFor(() -> held(c[0], "minecraft:dirt") == 3, 15_000, "3 dirt");
    }

    @Test
    void gatherResourcesWoodGoesThroughGatherWoodAsTheRouterSends() {
        // The router sends this phrase to gather_resources, not straight to gather_wood.
        assertEquals("gather_resources", ToolSelectionRouter.first("please gather wood").tool());
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = site(150, c);
        tree(X + 3, 147);
        // Reuses the router's arguments for wood with every 8 turned into 4, so the request
        // matches the four-log tree.
        String r = invoke(c[0], owner, "gather_resources", ToolSelectionRouter.first("gather wood").arguments().replace("8", "4"));
        // The result names the resource and nests the gather_wood start text it delegated to.
        assertEquals("STARTED gather_resources resource=wood via=STARTED gather_wood queued=4", r);
        assertTrue(finish(c[0]).startsWith("SUCCESS mined"));
        StandInWorld.waitFor(() -> held(c[0], "minecraft:oak_log") == 4, 15_000, "4 oak logs");
    }
}
