/*
 * Tests the container and item-transfer tools by calling AgentToolRuntime directly inside onServer
 * and checking their exact reply strings and the counts in each inventory. setup lays a floor,
 * places the owner, a companion one block east and a chest 3 blocks north at x=-470, with each
 * test on its own z band 40 apart. chestArgs starts the chest's JSON coordinates and leaves it
 * open, so a test can append item fields or just close it. Refusals are checked by moving the
 * owner out of range or by cancelling the right-click event for one block.
 */
package com.eldetix.npcmind;

import static com.eldetix.npcmind.StandInWorld.count;
import static com.eldetix.npcmind.StandInWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.agent.AgentToolRuntime;
import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** Containers, giving items and loadout in the shared world around x=-470. */
class ContainerToolsTest {
    /**
     * chestArgs always uses X, so its coordinates only match a chest whose setup was called with
     * X.
     */
    private static final int X = -470;

    /** Owner at (x, z), companion one block east, grass under both, a chest 3 blocks north of the owner. */
    private static Container setup(int x, int z, CompanionEntity[] c, StandInWorld.Owner[] owner) {
        // The floor reaches 24 blocks north, so the companion moved to z=-20.5 in the first test
        // still has ground.
        for (int dx = -12; dx <= 12; dx++) for (int dz = -24; dz <= 12; dz++) StandInWorld.LEVEL.m_46597_(new BlockPos(x + dx, 63, z + dz), Blocks.f_50440_.m_49966_());
        owner[0] = StandInWorld.owner(StandInWorld.SERVER, StandInWorld.LEVEL, x + 0.5, z + 0.5);
        c[0] = StandInWorld.companion(StandInWorld.LEVEL, owner[0], x + 1.5, z + 0.5);
        c[0].setFollowEnabled(false);
        BlockPos chest = new BlockPos(x, 64, z - 3);
        StandInWorld.LEVEL.m_46597_(chest, Blocks.CHEST.m_49966_());
        // The chest's block entity comes back as a Container, so tests can fill and count it
        // directly.
        return (Container) StandInWorld.LEVEL.m_7702_(chest);
    }

    /**
     * Does not switch threads; every test calls it from inside onServer.
     */
    private static String run(CompanionEntity c, ServerPlayer p, String tool, String args) {
        return AgentToolRuntime.invoke(c, p, tool, args).result();
    }


    /**
     * The chest sits at z-3, and the missing closing brace lets callers add fields or close the
     * object.
     */
    private static String chestArgs(int z) { return "{\"x\":" + X + ",\"y\":64,\"z\":" + (z - 3); }

    @Test
    void findNearbyContainerListsTheChestAndNothingFarAway() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        String[] out = StandInWorld.onServer(() -> {
            setup(X, 0, c, o);
            String near = run(c[0], o[0], "find_nearby_container", "{}");
            // Moved 20 blocks north of the chest, the companion should find no container.
            c[0].m_6034_(X + 1.5, 64, -20.5);
            return new String[] {near, run(c[0], o[0], "find_nearby_container", "{}")};
        });
        assertEquals("REAL_CONTAINERS\n" + X + ",64,-3 block.minecraft.chest\n", out[0]);
        assertEquals("NO_REAL_CONTAINERS_FOUND", out[1]);
    }

    @Test
    void inspectContainerListsCoalUnlessTooFarOrVetoedOnTheBus() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        BlockPos vetoed = new BlockPos(X + 3, 64, 37);
        // The listener cancels right-clicks on this one block only; it goes on the global bus and
        // is not removed here.
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) -> { if (e.getPos().equals(vetoed)) e.setCanceled(true); });
        String[] out = StandInWorld.onServer(() -> {
            setup(X, 40, c, o).m_6836_(5, new ItemStack(Items.COAL, 7));
            String ok = run(c[0], o[0], "inspect_container", chestArgs(40) + "}");
            StandInWorld.LEVEL.m_46597_(vetoed, Blocks.CHEST.m_49966_());
            String veto = run(c[0], o[0], "inspect_container", "{\"x\":" + (X + 3) + ",\"y\":64,\"z\":37}");
            // The owner moves about 20 blocks south of the chest at z=37, past the 8-block limit
            // named in the denial.
            o[0].m_6034_(X + 0.5, 64, 57.5);
            return new String[] {ok, veto, run(c[0], o[0], "inspect_container", chestArgs(40) + "}")};
        });
        // The reply gives the chest position, then one line per filled slot: index=name, id, mod
        // and count.
        assertEquals("REAL_CONTAINER BlockPos{x=" + X + ", y=64, z=37}\n5=Coal id=minecraft:coal mod=minecraft x7\n", out[0]);
        String denied = "DENIED container interaction requires both owner and companion within 8 blocks and permission to interact";
        // The veto and the distance case produce the same denial text.
        assertEquals(denied, out[1]);
        assertEquals(denied, out[2]);
    }

    @Test
    void depositAndTakeMoveOnlyTheRequestedCounts() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        Container chest = StandInWorld.onServer(() -> setup(X, 80, c, o));
        String[] out = StandInWorld.onServer(() -> {
            c[0].getCompanionInventory().m_6836_(0, new ItemStack(Items.COBBLESTONE, 8));
            chest.m_6836_(0, new ItemStack(Items.COAL, 7));
            // 5 of 8 cobblestone go into the chest and 4 of 7 coal come out, leaving 3 of each
            // behind.
            return new String[] {run(c[0], o[0], "deposit_item", chestArgs(80) + ",\"item_id\":\"minecraft:cobblestone\",\"count\":5}"),
                    run(c[0], o[0], "take_from_container", chestArgs(80) + ",\"item_id\":\"minecraft:coal\",\"count\":4}")};
        });
        assertEquals("SUCCESS deposited=5 item=minecraft:cobblestone", out[0]);
        assertEquals("SUCCESS taken=4 item=minecraft:coal", out[1]);
        assertEquals(5, count(chest, Items.COBBLESTONE));
        assertEquals(3, count(c[0].getCompanionInventory(), Items.COBBLESTONE));
        assertEquals(3, count(chest, Items.COAL));
        assertEquals(4, count(c[0].getCompanionInventory(), Items.COAL));
    }

    @Test
    void giveItemMovesBreadAndDropsWhatAFullMainInventoryCannotHold() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        String[] out = StandInWorld.onServer(() -> {
            setup(X, 120, c, o);
            c[0].getCompanionInventory().m_6836_(3, new ItemStack(Items.BREAD, 3));
            // 2 of the 3 bread move to the owner, leaving 1 in the companion's bag.
            String gave = run(c[0], o[0], "give_item_to_owner", "{\"item_id\":\"minecraft:bread\",\"count\":2}");
            String lacks = run(c[0], o[0], "give_item_to_owner", "{\"item_id\":\"minecraft:diamond\",\"count\":1}");
            c[0].getCompanionInventory().m_6836_(4, new ItemStack(Items.COBBLESTONE, 2));
            // Every empty slot among the owner's first 36 gets 64 sticks, so the cobblestone has
            // nowhere to go.
            for (int i = 0; i < 36; i++) if (o[0].m_150109_().m_8020_(i).m_41619_()) o[0].m_150109_().m_6836_(i, new ItemStack(Items.STICK, 64));
            // This is still reported as SUCCESS with moved=2 while the owner gets none, and the
            // two stacks are counted on the ground below.
            String full = run(c[0], o[0], "give_item_to_owner", "{\"item_id\":\"minecraft:cobblestone\",\"count\":2}");
            return new String[] {gave, lacks, full};
        });
        assertTrue(out[0].startsWith("SUCCESS GAVE item=minecraft:bread moved=2"), out[0]);
        assertEquals(2, count(o[0].m_150109_(), Items.BREAD));
        assertEquals(1, count(c[0].getCompanionInventory(), Items.BREAD));
        assertEquals("FAILED no_matching_item_in_companion_inventory item=minecraft:diamond requested=1", out[1]);
        assertTrue(out[2].startsWith("SUCCESS GAVE item=minecraft:cobblestone moved=2"), out[2]);
        assertEquals(0, count(o[0].m_150109_(), Items.COBBLESTONE));
        // Sums cobblestone item entities in an 8 by 8 box around the patch at z=120, from y=60 to
        // 70.
        int dropped = StandInWorld.onServer(() -> StandInWorld.LEVEL.m_6443_(ItemEntity.class, new AABB(X - 4, 60, 116, X + 4, 70, 124), e -> true)
                .stream().mapToInt(e -> e.m_32055_().m_41720_() == Items.COBBLESTONE ? e.m_32055_().m_41613_() : 0).sum());
        assertEquals(2, dropped);
    }

    @Test
    void loadoutWearsTheHelmetOnlyOnTheHead() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner[] o = new StandInWorld.Owner[1];
        String[] out = StandInWorld.onServer(() -> {
            setup(X, 160, c, o);
            c[0].getCompanionInventory().m_6836_(4, new ItemStack(item("minecraft:iron_helmet")));
            // Slot 1 refuses the helmet; slot 0 takes it, after which the inventory slot is empty.
            String chest = run(c[0], o[0], "prepare_loadout", "{\"action\":\"equip\",\"slot\":1,\"inventory_slot\":4}");
            return new String[] {chest, run(c[0], o[0], "prepare_loadout", "{\"action\":\"equip\",\"slot\":0,\"inventory_slot\":4}")};
        });
        assertEquals("FAILED item_not_valid_for_equipment_slot", out[0]);
        assertEquals("SUCCESS equipped=Iron Helmet slot=0", out[1]);
        assertEquals(item("minecraft:iron_helmet"), c[0].m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertTrue(c[0].getCompanionInventory().m_8020_(4).m_41619_());
    }
}
