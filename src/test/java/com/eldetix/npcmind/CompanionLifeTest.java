/*
 * Exercises the companion's own per-tick life in the shared server world, plus a few standalone
 * helpers, with each test in its own patch at an offset from x=1600. ownerAt lays the floor and
 * gets an owner with a companion. State is set inside onServer, waitFor polls until the tick has
 * acted, and the assertions read the results back on the server thread. Several checks pin exact
 * numbers: food and saturation after eating, food after two heals, and how many imitation records
 * are summarised versus stored. The MathEngine test needs no world and checks only values and
 * error messages.
 */
package com.eldetix.npcmind;

import static com.eldetix.npcmind.StandInWorld.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eldetix.npcmind.advanced.ImitationMemory;
import com.eldetix.npcmind.agent.MathEngine;
import com.eldetix.npcmind.autonomy.AutonomyState;
import com.eldetix.npcmind.autonomy.NavigationController;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.CompanionEquipmentManager;
import com.eldetix.npcmind.entity.ModEntities;
import com.eldetix.npcmind.state.ActionPermissions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The companion's own life on its tick: eating, hunger, pickup, death drops, save and load; and the public helpers. */
class CompanionLifeTest {
    /**
     * Base x of this class's patches; each test adds its own offset.
     */
    private static final int X = 1600;

    private static StandInWorld.Owner ownerAt(double x, double z, CompanionEntity[] c) {
        StandInWorld.onServer(() -> {
            for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++)
                StandInWorld.LEVEL.m_46597_(new BlockPos((int) x + dx, 63, (int) z + dz), Blocks.f_50440_.m_49966_());
            return null;
        });
        // ownerWithCompanion fills c[0], and callers read the companion from there.
        return StandInWorld.ownerWithCompanion(x, z, c);
    }

    private static ItemStack stack(net.minecraft.world.item.Item item, int count) { return new ItemStack(item, count); }

    @Test
    void eatsTheBreadNotTheRottenFleshAndGivesTheHeldItemBack() {
        CompanionEntity[] c = new CompanionEntity[1];
        ownerAt(X, 0.5, c);
        StandInWorld.onServer(() -> {
            c[0].getCompanionInventory().m_6836_(0, stack(Items.ROTTEN_FLESH, 1));
            c[0].getCompanionInventory().m_6836_(1, stack(Items.BREAD, 1));
            c[0].m_8061_(EquipmentSlot.MAINHAND, stack(Items.STICK, 1));
            // Food 5 and no saturation leave the companion hungry, so it starts eating on its own
            // tick.
            c[0].setFoodLevel(5);
            c[0].setFoodSaturation(0f);
            return null;
        });
        // Waiting for food to rise and eating to finish means the numbers below are read after the
        // whole meal.
        StandInWorld.waitFor(() -> StandInWorld.onServer(() -> c[0].getFoodLevel() > 5 && !c[0].isEating()), 10_000, "eating");
        StandInWorld.onServer(() -> {
            assertEquals(10, c[0].getFoodLevel());             // 5 + nutrition 5
            assertEquals(6.0f, c[0].getFoodSaturation(), 0.01f); // 5 * 0.6 * 2
            // The rotten flesh in slot 0 is untouched while the bread in slot 1 is gone.
            assertEquals(1, c[0].getCompanionInventory().m_8020_(0).m_41613_());
            assertTrue(c[0].getCompanionInventory().m_8020_(1).m_41619_());
            // The stick held before the meal is back in the main hand.
            assertTrue(c[0].m_21205_().m_150930_(Items.STICK));
            return null;
        });
    }

    @Test
    void healsAtAFullBarAndStarvesAtAnEmptyOne() {
        CompanionEntity[] c = new CompanionEntity[2];
        ownerAt(X + 30, 0.5, c);
        CompanionEntity[] d = new CompanionEntity[1];
        StandInWorld.onServer(() -> {
            // A second companion, 4 blocks south, is made for the player that owns c[0], looked up
            // through the server from c[0]'s owner.
            d[0] = StandInWorld.companion(StandInWorld.LEVEL, StandInWorld.SERVER.m_6846_().m_11259_(c[0].getOwner()), X + 30.5, 4.5);
            // c[0] has a full bar, no saturation and 10 health, so any health it gains comes from
            // the full-bar heal.
            c[0].setFoodLevel(20);
            c[0].setFoodSaturation(0f);
            c[0].setHealth(10f);
            // d has an empty bar and no saturation, so it can only lose health.
            d[0].setFoodLevel(0);
            d[0].setFoodSaturation(0f);
            return null;
        });
        // Two healed points take health from 10 to 12.
        StandInWorld.waitFor(() -> StandInWorld.onServer(() -> c[0].m_21223_() >= 12f), 15_000, "two healed points");
        StandInWorld.onServer(() -> {
            assertEquals(19, c[0].getFoodLevel()); // two heals cost 6 exhaustion: one food point
            assertTrue(d[0].m_21223_() < 20f, "starving on normal difficulty");
            return null;
        });
    }

    @Test
    void picksUpDropsWearsBetterArmourAndKeepsQuietAboutGroundFood() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = ownerAt(X + 60, 0.5, c);
        StandInWorld.onServer(() -> {
            double x = c[0].m_20185_(), z = c[0].m_20189_();
            owner.m_6034_(x - 8, 64, z); // out of the owner's own reach
            // Three drops land next to the companion: 16 dirt, an iron chestplate and one bread.
            StandInWorld.LEVEL.m_7967_(new ItemEntity(StandInWorld.LEVEL, x + 1, 64, z, stack(item("dirt"), 16)));
            StandInWorld.LEVEL.m_7967_(new ItemEntity(StandInWorld.LEVEL, x, 64, z + 1, stack(item("iron_chestplate"), 1)));
            StandInWorld.LEVEL.m_7967_(new ItemEntity(StandInWorld.LEVEL, x - 1, 64, z, stack(Items.BREAD, 1)));
            return null;
        });
        // The pickup counts as done once the chest slot is filled and all 16 dirt and the bread
        // are in the bag.
        StandInWorld.waitFor(() -> StandInWorld.onServer(() -> !c[0].m_6844_(EquipmentSlot.CHEST).m_41619_()
                && count(c[0], item("dirt")) == 16 && count(c[0], Items.BREAD) == 1), 10_000, "pickup");
        assertTrue(StandInWorld.onServer(() -> c[0].m_6844_(EquipmentSlot.CHEST).m_150930_(item("iron_chestplate"))));
        // The owner must not have heard this line during the pickup; on failure the message prints
        // every line heard.
        assertFalse(owner.heard("خليتها بالشنطة"), owner.lines.toString());
        assertTrue(StandInWorld.onServer(() -> { // with a full bag the worn piece takes the better one's slot
            // Slot 0 gets a diamond chestplate and slots 1 to 35 get full cobblestone, so no slot
            // is free.
            for (int i = 0; i < 36; i++) c[0].getCompanionInventory().m_6836_(i, i == 0 ? stack(item("diamond_chestplate"), 1) : stack(Items.COBBLESTONE, 64));
            // autoEquip must return true, and the iron chestplate it takes off must end up in slot
            // 0, where the diamond one was.
            return CompanionEquipmentManager.autoEquip(c[0], c[0].getCompanionInventory().m_8020_(0))
                    && c[0].getCompanionInventory().m_8020_(0).m_150930_(item("iron_chestplate"));
        }));
    }

    @Test
    void leavesTheSurplusArmourItDroppedOnTheGround() {
        CompanionEntity[] c = new CompanionEntity[1];
        StandInWorld.Owner owner = ownerAt(X + 75, 0.5, c);
        StandInWorld.onServer(() -> {
            // The owner is moved 10 blocks west of the patch centre.
            owner.m_6034_(X + 65, 64, 0.5);
            // A diamond helmet worn, with a leather helmet in slot 0 of an otherwise full bag,
            // makes the leather one surplus.
            c[0].m_8061_(EquipmentSlot.HEAD, stack(item("diamond_helmet"), 1));
            for (int i = 0; i < 36; i++) c[0].getCompanionInventory().m_6836_(i, i == 0 ? stack(item("leather_helmet"), 1) : stack(Items.COBBLESTONE, 64));
            c[0].f_19797_ = 190;
            return null;
        });
        StandInWorld.waitFor(() -> StandInWorld.onServer(() -> count(c[0], item("leather_helmet")) == 0), 5_000, "the surplus dropped");
        // Two more seconds pass before the count is checked again, so a companion that picked its
        // own drop back up would fail.
        try { Thread.sleep(2_000); } catch (InterruptedException e) { throw new AssertionError(e); }
        assertEquals(0, StandInWorld.onServer(() -> count(c[0], item("leather_helmet"))));
    }

    @Test
    void dropsEveryStackOnDeath() {
        CompanionEntity[] c = new CompanionEntity[1];
        ownerAt(X + 90, 0.5, c);
        List<ItemEntity> drops = StandInWorld.onServer(() -> {
            c[0].getCompanionInventory().m_6836_(3, stack(Items.COBBLESTONE, 20));
            c[0].getCompanionInventory().m_6836_(7, stack(Items.COAL, 5));
            c[0].m_8061_(EquipmentSlot.MAINHAND, stack(Items.STICK, 1));
            c[0].m_8061_(EquipmentSlot.HEAD, stack(item("iron_helmet"), 1));
            // A 1000-damage hit kills the companion, and the drops are gathered in the same server
            // call within 4 blocks of where it died.
            c[0].m_6469_(c[0].m_269291_().m_269064_(), 1000f);
            return StandInWorld.LEVEL.m_6443_(ItemEntity.class, new AABB(c[0].m_20183_()).m_82400_(4), e -> true);
        });
        assertTrue(StandInWorld.onServer(() -> c[0].m_21224_()));
        // Four stacks were held (cobblestone, coal, the stick and the helmet), so four item
        // entities are expected.
        assertEquals(4, drops.size(), drops.toString());
        assertEquals(0, StandInWorld.onServer(() -> count(c[0], Items.COBBLESTONE) + count(c[0], Items.COAL)));
    }

    @Test
    void savesAndLoadsItsWholeState() {
        CompanionEntity[] c = new CompanionEntity[1];
        ownerAt(X + 120, 0.5, c);
        CompanionEntity loaded = StandInWorld.onServer(() -> {
            // Each part of the state is set away from its default, so the reload can show it was
            // kept.
            c[0].setFoodLevel(12);
            c[0].getCompanionInventory().m_6836_(5, stack(Items.COAL, 9));
            c[0].m_8061_(EquipmentSlot.FEET, stack(item("iron_boots"), 1));
            c[0].getGoal().start("build a base", "walls first", 0L);
            c[0].getAutonomy().mode(AutonomyState.Mode.MINER);
            c[0].getAutonomy().reserve("minecraft:coal", 4);
            c[0].getPermissions().set(ActionPermissions.Action.MINE, false);
            c[0].m_6593_(net.minecraft.network.chat.Component.m_237113_("Renamed"));
            CompoundTag tag = new CompoundTag();
            // The state is written to a tag and read into a new companion created from the
            // registry, which is never added to the world.
            c[0].m_7380_(tag);
            CompanionEntity fresh = ModEntities.COMPANION.get().create(StandInWorld.LEVEL);
            fresh.m_7378_(tag);
            return fresh;
        });
        StandInWorld.onServer(() -> {
            assertEquals(c[0].getOwner(), loaded.getOwner());
            assertEquals(12, loaded.getFoodLevel());
            assertEquals(9, loaded.getCompanionInventory().m_8020_(5).m_41613_());
            assertTrue(loaded.m_6844_(EquipmentSlot.FEET).m_150930_(item("iron_boots")));
            assertTrue(loaded.getGoal().active() && loaded.getGoal().summary().contains("title=build a base"));
            assertEquals(AutonomyState.Mode.MINER, loaded.getAutonomy().mode());
            assertEquals(4, loaded.getAutonomy().reserved("minecraft:coal"));
            assertFalse(loaded.getPermissions().allowed(ActionPermissions.Action.MINE));
            assertEquals("Steve", loaded.m_7755_().getString());
            return null;
        });
    }

    @Test
    void imitationMemoryKeepsTheLastRecordsInPersistentData() {
        CompanionEntity[] c = new CompanionEntity[1];
        ownerAt(X + 150, 0.5, c);
        String summary = StandInWorld.onServer(() -> {
            // Ten records are made with coal counts 1 to 10 and an empty second stack; record 10
            // has a null result.
            for (int i = 1; i <= 10; i++) ImitationMemory.record(c[0], "step" + i, new ItemStack[] {stack(Items.COAL, i), ItemStack.f_41583_}, i == 10 ? null : "ok" + i);
            return ImitationMemory.summary(c[0]);
        });
        // The summary keeps only the last eight steps, 3 to 10, and step 10's null result shows as
        // empty text after the arrow.
        assertEquals(String.join("\n", "step3 => ok3", "step4 => ok4", "step5 => ok5", "step6 => ok6", "step7 => ok7", "step8 => ok8", "step9 => ok9", "step10 => ") + "\n", summary);
        // The persistent list still holds all ten records, so the summary shows fewer than are
        // stored.
        assertEquals(10, StandInWorld.onServer(() -> c[0].getPersistentData().m_128437_("NPCMindImitations", 10).size()));
    }

    @Test
    void mathEngineEvaluatesAndNamesItsErrors() {
        assertEquals(14.0, MathEngine.eval("2*(3+4)"));
        assertEquals("division_by_zero", error("1/0"));
        // In 2x the offending x sits at index 1.
        assertEquals("unexpected_character_at=1", error("2x"));
        assertEquals("missing_parenthesis", error("(1+2"));
    }

    /**
     * Returns the exception message, or "no error" when eval succeeds, so error names can be
     * compared as strings.
     */
    private static String error(String expression) {
        try {
            MathEngine.eval(expression);
            return "no error";
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    void navigationControllerWalksToTheTargetAndRefusesLava() {
        CompanionEntity[] c = new CompanionEntity[1];
        ownerAt(X + 180, 0.5, c);
        // The target is 7 blocks east of the patch centre, and the lava is 3 east and 3 south.
        BlockPos target = new BlockPos(X + 187, 64, 0);
        BlockPos lava = new BlockPos(X + 183, 64, 3);
        String started = StandInWorld.onServer(() -> {
            StandInWorld.LEVEL.m_46597_(lava, Blocks.f_49991_.m_49966_());
            return NavigationController.move(c[0], target);
        });
        assertTrue(started.startsWith("STARTED navigation"), started);
        // A move onto the lava block is refused at once with DENIED.
        assertEquals("DENIED hazardous_target", StandInWorld.onServer(() -> NavigationController.move(c[0], lava)));
        // Arrival is judged by NavigationController itself, within 15 seconds.
        StandInWorld.waitFor(() -> StandInWorld.onServer(() -> NavigationController.arrived(c[0], target)), 15_000, "arrival");
    }

    private static int count(CompanionEntity c, net.minecraft.world.item.Item item) {
        return StandInWorld.count(c.getCompanionInventory(), item);
    }
}
